// Stand-in for Cobblemon's Pokémon entity: not the real Cobblemon.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.api.riding.RidingController
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.entity.pokemon.ai.PokemonMoveControl
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1308
import net.minecraft.class_1408
import net.minecraft.class_1937
import net.minecraft.class_2940

enum class PokemonBehaviourFlag { FLYING }

class PokemonEntity(level: class_1937, val pokemon: Pokemon) : class_1308(level, 1.2f, 1.4f) {
    private val behaviourFlags = mutableSetOf<PokemonBehaviourFlag>()
    override val moveControl = PokemonMoveControl()
    val navigation = class_1408()
    val ridingController = pokemon.riding.behaviours?.let { RidingController(this) }
    val seats get() = pokemon.riding.seats
    var enablePoseTypeRecalculation = true

    fun method_6139() = pokemon.ownerUUID
    /**
     * Always false in this stub, whereas Cobblemon decides it from the Pokémon form's swimming
     * behaviour.
     */
    fun canWalkOnWater() = false
    fun getBehaviourFlag(flag: PokemonBehaviourFlag) = flag in behaviourFlags

    fun setBehaviourFlag(flag: PokemonBehaviourFlag, on: Boolean) {
        if (on) behaviourFlags += flag else behaviourFlags -= flag
    }

    companion object {
        val MOVING = class_2940(false)
        val POSE_TYPE = class_2940(PoseType.STAND)
        val SPAWN_DIRECTION = class_2940(0f)
    }
}
