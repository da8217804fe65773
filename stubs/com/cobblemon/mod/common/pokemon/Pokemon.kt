// Stand-in for Cobblemon's Pokémon: not the real Cobblemon. sendOut makes the entity in the level
// and leaves the Pokémon in SentOutState.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.riding.RidingProperties
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.activestate.PokemonState
import com.cobblemon.mod.common.pokemon.activestate.SentOutState
import java.util.UUID
import net.minecraft.class_243
import net.minecraft.class_3218

class Pokemon(val riding: RidingProperties = RidingProperties()) {
    val uuid: UUID = UUID.randomUUID()
    var ownerUUID: UUID? = null
    var state = PokemonState()
    val entity get() = (state as? SentOutState)?.entity

    fun sendOut(level: class_3218, position: class_243): PokemonEntity {
        val entity = PokemonEntity(level, this)
        entity.position = position
        level.method_8649(entity)
        state = SentOutState(entity)
        return entity
    }
}
