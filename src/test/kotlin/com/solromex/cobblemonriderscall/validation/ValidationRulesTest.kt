/*
 * Checks the rules one at a time: environment classification on one host player whose flags and
 * height change step by step, eligibility for owned, foreign and unrideable Pokémon, and the limit
 * the controller puts on mount motion.
 */
package com.solromex.cobblemonriderscall.validation

import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.party
import com.solromex.cobblemonriderscall.call.CinematicHomingController
import com.solromex.cobblemonriderscall.example.host
import com.solromex.cobblemonriderscall.network.RidersCallResult
import net.minecraft.class_243
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ValidationRulesTest {
    @Test
    fun `the environment is classified from lava, water, ground and the support below`() {
        val player = host("land")
        // 3.0 matches the config's default scan distance.
        fun classify() = EnvironmentClassifier.classify(player, 3.0)
        assertEquals(EnvironmentClassification.Allowed(RidingStyle.LAND), classify())
        player.inWater = true
        assertEquals(EnvironmentClassification.Allowed(RidingStyle.LIQUID), classify())
        // Water stays set, yet lava decides.
        player.inLava = true
        assertEquals(EnvironmentClassification.Rejected(RidersCallResult.WRONG_ENVIRONMENT_LIQUID), classify())
        player.inLava = false
        player.inWater = false
        player.onGround = false
        // The floor's top is at y = 64: within 3 blocks below the feet it still counts as land.
        player.position = class_243(0.5, 66.5, 0.5)
        assertEquals(EnvironmentClassification.Allowed(RidingStyle.LAND), classify())
        // 67.5 - 3 = 64.5 stays above the floor's top, so nothing is found below and the player
        // counts as flying.
        player.position = class_243(0.5, 67.5, 0.5)
        assertEquals(EnvironmentClassification.Allowed(RidingStyle.AIR), classify())
    }

    @Test
    fun `eligibility needs the owner, a riding behaviour and one for the style`() {
        val player = host("land")
        val landRider = player.party().get(0)!!
        // Added to the party, so it passes the owner check and fails only for having no riding
        // behaviour.
        val unrideable = Pokemon().also { player.party().add(it) }
        fun validate(pokemon: Pokemon, style: RidingStyle) = RideEligibilityValidator.validate(player, pokemon, style)
        // A Pokémon outside the party fails the first check.
        assertEquals(EligibilityResult.Rejected(RidersCallResult.NOT_OWNED), validate(Pokemon(), RidingStyle.LAND))
        assertEquals(EligibilityResult.Rejected(RidersCallResult.NOT_RIDEABLE), validate(unrideable, RidingStyle.LAND))
        assertEquals(
            EligibilityResult.Rejected(RidersCallResult.WRONG_ENVIRONMENT_AIR),
            validate(landRider, RidingStyle.AIR)
        )
        assertEquals(EligibilityResult.Eligible, validate(landRider, RidingStyle.LAND))
    }

    @Test
    fun `mount motion is scaled down to its limit, kept when within it, and refused when not finite`() {
        // (3, 0, 4) has length 5 and becomes (0.9, 0, 1.2), length 1.5: scaled by 0.3 with its
        // direction kept.
        val clamped = CinematicHomingController.sanitizeMountMotionValue(class_243(3.0, 0.0, 4.0))!!
        assertTrue(clamped.method_1025(class_243(0.9, 0.0, 1.2)) < 1.0e-12)
        val slow = class_243(0.3, 0.0, 0.4)
        // The same instance, not a copy, comes back when the motion is within the limit.
        assertSame(slow, CinematicHomingController.sanitizeMountMotionValue(slow))
        // A NaN component gives null.
        assertNull(CinematicHomingController.sanitizeMountMotionValue(class_243(Double.NaN, 0.0, 0.0)))
    }
}
