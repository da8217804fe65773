/*
 * Mutable state of one call, whose phase, expected style and homing mark change only through
 * guarded methods that return false instead of acting when the phase is wrong.
 */
package com.solromex.cobblemonriderscall.call

import com.cobblemon.mod.common.api.riding.RidingStyle
import com.solromex.cobblemonriderscall.RidersCallConfig
import java.util.UUID
import net.minecraft.class_1937
import net.minecraft.class_5321

/** One player's call, from the request until the player mounts or the call fails. */
class RideCallSession(
    val playerUuid: UUID,
    val requestId: Long,
    val selectedSlot: Int,
    val targetPokemonUuid: UUID,
    val targetEntityUuid: UUID?,
    val originLevel: class_5321<class_1937>,
    expectedStyle: RidingStyle,
    val config: RidersCallConfig
) {
    // Compared by identity: a claim taken for another chase never matches this one.
    val chaseToken = Any()
    var expectedStyle = expectedStyle
        private set
    var phase = RideCallPhase.ACQUIRED
        private set
    private var homingCompletedFor: UUID? = null

    /**
     * Compare-and-set: the session moves to `to` only from `from`, so a step asked for twice
     * succeeds once, and the false result tells the second caller.
     */
    fun transition(from: RideCallPhase, to: RideCallPhase): Boolean {
        if (phase != from) return false
        phase = to
        return true
    }

    fun updateExpectedStyle(style: RidingStyle): Boolean {
        if (phase != RideCallPhase.CHASING) return false
        expectedStyle = style
        return true
    }

    /**
     * Recorded only for the entity this call targets; a session with a null target never records
     * anything.
     */
    fun markHomingCompleted(entityUuid: UUID): Boolean {
        if (phase != RideCallPhase.CHASING || entityUuid != targetEntityUuid) return false
        homingCompletedFor = entityUuid
        return true
    }

    /**
     * False until markHomingCompleted succeeded for this very entity, so another entity never
     * counts as homed for this session.
     */
    fun hasCompletedHomingFor(entityUuid: UUID) = homingCompletedFor == entityUuid
}
