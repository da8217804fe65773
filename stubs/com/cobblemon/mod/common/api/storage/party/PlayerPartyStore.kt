// Stand-in for Cobblemon's party storage: not the real Cobblemon. A Pokémon added to a player's
// party is owned by that player.
package com.cobblemon.mod.common.api.storage.party

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class PlayerPartyStore(private val playerUUID: UUID) {
    private val slots = arrayOfNulls<Pokemon>(6)

    fun get(slot: Int) = slots.getOrNull(slot)

    fun add(pokemon: Pokemon): Boolean {
        val slot = slots.indexOfFirst { it == null }.takeIf { it >= 0 } ?: return false
        slots[slot] = pokemon
        pokemon.ownerUUID = playerUUID
        return true
    }
}
