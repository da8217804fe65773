// Stand-in for Cobblemon's riding API: not the real Cobblemon. A Pokémon's riding properties name a
// behaviour per style and its seats; changeBehaviour(key) switches the riding controller to the
// behaviour registered for that key.
package com.cobblemon.mod.common.api.riding

import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_243
import net.minecraft.class_2960

enum class RidingStyle { LAND, AIR, LIQUID }

class RidingProperties(
    val behaviours: Map<RidingStyle, RidingBehaviourSettings>? = null,
    val seats: List<Seat> = emptyList()
)

class RidingBehaviourSettings(val key: class_2960)

class RidingBehaviourState

class RidingBehaviour(val key: class_2960, val style: RidingStyle, private val mountPose: PoseType) {
    fun pose(settings: RidingBehaviourSettings, state: RidingBehaviourState, vehicle: PokemonEntity) = mountPose
}

object RidingBehaviours {
    val LAND = RidingBehaviour(class_2960.method_60655("cobblemon", "land"), RidingStyle.LAND, PoseType.WALK)
    val AIR = RidingBehaviour(class_2960.method_60655("cobblemon", "air"), RidingStyle.AIR, PoseType.HOVER)
    val LIQUID = RidingBehaviour(class_2960.method_60655("cobblemon", "liquid"), RidingStyle.LIQUID, PoseType.SWIM)
    private val registry = listOf(LAND, AIR, LIQUID).associateBy { it.key }

    fun get(key: class_2960) = registry[key]
}

class RidingContext(val style: RidingStyle, val settings: RidingBehaviourSettings, val state: RidingBehaviourState)

class RidingController(private val entity: PokemonEntity) {
    var context: RidingContext? = null
        private set
    val behaviour get() = context?.let { RidingBehaviours.get(it.settings.key) }

    fun changeBehaviour(key: class_2960) {
        val behaviour = RidingBehaviours.get(key) ?: return
        val settings = entity.pokemon.riding.behaviours?.get(behaviour.style)?.takeIf { it.key == key } ?: return
        context = RidingContext(behaviour.style, settings, RidingBehaviourState())
    }
}

class Seat(private val offsets: Map<PoseType, class_243>) {
    fun getOffset(pose: PoseType) = offsets[pose] ?: class_243.field_1353
}
