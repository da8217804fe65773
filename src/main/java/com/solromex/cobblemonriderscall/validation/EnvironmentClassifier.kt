/*
 * Turns the player's surroundings into the riding style a call must use, or into a refusal; the
 * checks run in a fixed order, and the first that applies decides.
 */
package com.solromex.cobblemonriderscall.validation

import com.cobblemon.mod.common.api.riding.RidingStyle
import com.solromex.cobblemonriderscall.network.RidersCallResult
import net.minecraft.class_3222

sealed interface EnvironmentClassification {
    data class Allowed(val style: RidingStyle) : EnvironmentClassification
    data class Rejected(val result: RidersCallResult) : EnvironmentClassification
}

internal object EnvironmentClassifier {
    fun classify(player: class_3222, airSupportScanDistance: Double): EnvironmentClassification {
        // Checked before water, so it wins: the validation test sets both flags and gets this
        // refusal.
        if (player.method_5771()) {
            return EnvironmentClassification.Rejected(RidersCallResult.WRONG_ENVIRONMENT_LIQUID)
        }
        if (player.method_5799()) return EnvironmentClassification.Allowed(RidingStyle.LIQUID)
        if (player.method_24828()) return EnvironmentClassification.Allowed(RidingStyle.LAND)
        // In the air, anything solid within the scan distance below the player still counts as land.
        val below = player.method_5829().method_1012(0.0, -airSupportScanDistance, 0.0)
        // method_52569 is true when the box reaching the scan distance lower meets nothing, hence
        // the negation. With distance 3, feet at 66.5 reach 63.5, inside the floor block under y
        // 64, giving LAND; feet at 67.5 reach only 64.5, giving AIR.
        val supported = !player.method_37908().method_52569(player, below)
        return EnvironmentClassification.Allowed(if (supported) RidingStyle.LAND else RidingStyle.AIR)
    }
}
