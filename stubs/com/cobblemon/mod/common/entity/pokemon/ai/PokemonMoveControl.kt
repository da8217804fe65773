// Stand-in for Cobblemon's move control: not the real Cobblemon.
package com.cobblemon.mod.common.entity.pokemon.ai

import net.minecraft.class_1335

class PokemonMoveControl : class_1335() {
    fun stop() { moving = false }
}
