// Stand-in for Cobblemon's Pokémon states: not the real Cobblemon.
package com.cobblemon.mod.common.pokemon.activestate

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

open class PokemonState

class SentOutState(val entity: PokemonEntity?) : PokemonState()
