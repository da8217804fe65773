/*
 * Checks in order that the player owns the Pokémon, that it has any riding behaviour, and that one
 * behaviour is for the style the environment chose; the first failing check names the result.
 */
package com.solromex.cobblemonriderscall.validation

import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.pokemon.Pokemon
import com.solromex.cobblemonriderscall.network.RidersCallResult
import net.minecraft.class_3222

sealed interface EligibilityResult {
    data object Eligible : EligibilityResult
    data class Rejected(val result: RidersCallResult) : EligibilityResult
}

internal object RideEligibilityValidator {
    fun validate(player: class_3222, pokemon: Pokemon, style: RidingStyle): EligibilityResult {
        if (pokemon.ownerUUID != player.method_5667()) {
            return EligibilityResult.Rejected(RidersCallResult.NOT_OWNED)
        }
        val behaviours = pokemon.riding.behaviours
        if (behaviours.isNullOrEmpty()) return EligibilityResult.Rejected(RidersCallResult.NOT_RIDEABLE)
        if (style !in behaviours) {
            // The style's name picks the entry, so AIR gives WRONG_ENVIRONMENT_AIR; a style
            // without a matching entry would make valueOf throw IllegalArgumentException.
            return EligibilityResult.Rejected(RidersCallResult.valueOf("WRONG_ENVIRONMENT_${style.name}"))
        }
        return EligibilityResult.Eligible
    }
}
