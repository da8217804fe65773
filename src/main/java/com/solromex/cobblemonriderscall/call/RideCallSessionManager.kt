/*
 * Runs each player's call end to end. request refuses a second call; begin checks the slot, the
 * environment and the Pokémon before taking or sending out its entity and starting the chase; tick
 * advances chasing sessions; mount and fail end them. The map is keyed by player UUID. Every
 * ending path releases the controller's claim before removing the session, and fail reports the
 * result only while the player is online.
 */
package com.solromex.cobblemonriderscall.call

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.activestate.SentOutState
import com.cobblemon.mod.common.util.party
import com.solromex.cobblemonriderscall.RidersCallConfig
import com.solromex.cobblemonriderscall.network.RidersCallNetworking
import com.solromex.cobblemonriderscall.network.RidersCallResult
import com.solromex.cobblemonriderscall.validation.EligibilityResult
import com.solromex.cobblemonriderscall.validation.EnvironmentClassification
import com.solromex.cobblemonriderscall.validation.EnvironmentClassifier
import com.solromex.cobblemonriderscall.validation.RideEligibilityValidator
import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_243
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/** Holds at most one call per player, from the request until the player mounts or the call fails. */
internal object RideCallSessionManager {
    /**
     * Distance in blocks between the player and the spot where behind() places a sent-out Pokémon.
     */
    private const val SEND_OUT_DISTANCE = 3.0

    /**
     * At most one session per player UUID; entries leave only through mount, fail or clear.
     */
    private val sessions = mutableMapOf<UUID, RideCallSession>()

    /**
     * Identity, not equality: a session that was removed or replaced no longer owns the entry,
     * even for the same player.
     */
    fun owns(session: RideCallSession): Boolean = sessions[session.playerUuid] === session

    fun request(player: class_3222, requestId: Long, slot: Int, config: RidersCallConfig) {
        // Without a server the request is dropped and no result is sent.
        val server = player.method_5682() ?: return
        if (sessions.containsKey(player.method_5667())) {
            // The running call is left untouched; only the new request id gets GENERIC_FAILURE.
            return RidersCallNetworking.sendResult(player, requestId, RidersCallResult.GENERIC_FAILURE)
        }
        // begin returns null both when the chase started and when it failed at once, since fail
        // has already sent that result, so the refusal is sent here only for calls that never got
        // a session.
        val refusal = begin(server, player, requestId, slot, config) ?: return
        RidersCallNetworking.sendResult(player, requestId, refusal)
    }

    private fun begin(
        server: MinecraftServer,
        player: class_3222,
        requestId: Long,
        slot: Int,
        config: RidersCallConfig
    ): RidersCallResult? {
        // An empty slot reads as NOT_OWNED, as slot 3 of the three-member party does in the flow
        // test.
        val pokemon = player.party().get(slot) ?: return RidersCallResult.NOT_OWNED
        // Environment comes first: its refusal wins over eligibility, and its style is the one
        // that eligibility and the chase use.
        val style = when (
            val classified = EnvironmentClassifier.classify(player, config.airSupportScanDistance)
        ) {
            is EnvironmentClassification.Allowed -> classified.style
            is EnvironmentClassification.Rejected -> return classified.result
        }
        val eligibility = RideEligibilityValidator.validate(player, pokemon, style)
        if (eligibility is EligibilityResult.Rejected) return eligibility.result

        // The entity is taken when it is already out in the player's level, else sent out behind the player.
        val level = player.method_51469()
        // The level is compared by identity, so a Pokémon already out in another level is sent out
        // again here instead.
        val entity = (pokemon.state as? SentOutState)?.entity?.takeIf { it.method_37908() === level }
            ?: pokemon.sendOut(level, behind(player))
        val session = RideCallSession(
            playerUuid = player.method_5667(),
            requestId = requestId,
            selectedSlot = slot,
            targetPokemonUuid = pokemon.uuid,
            targetEntityUuid = entity.method_5667(),
            originLevel = level.method_27983(),
            expectedStyle = style,
            config = config
        )
        // Stored before start so that a failure inside start finds the session through fail, and
        // owns() already holds while the chase begins.
        sessions[session.playerUuid] = session
        val progress = CinematicHomingController.start(
            session, player, pokemon, entity, style, server.method_3780().toLong()
        )
        // An immediate failure is released, removed and reported here; begin still returns null,
        // so request sends nothing more.
        if (progress is ChaseProgress.Failed) fail(server, session, progress.result)
        return null
    }

    fun tick(server: MinecraftServer) {
        // One tick count for the whole round, passed to every chase tick below.
        val now = server.method_3780().toLong()
        // A copy, since mounting and failing drop sessions while this loop runs.
        sessions.values.toList().forEach { session ->
            val player = server.method_3760().method_14602(session.playerUuid)
                ?: return@forEach fail(server, session, RidersCallResult.PLAYER_UNAVAILABLE)
            // ACQUIRED and MOUNTING sessions wait here; only CHASING ones advance. A missing
            // player has already failed the call, whatever its phase.
            if (session.phase != RideCallPhase.CHASING) return@forEach
            when (val progress = CinematicHomingController.tick(session, player, now)) {
                ChaseProgress.Active -> Unit
                ChaseProgress.ReadyToMount -> mount(server, session, player)
                is ChaseProgress.Failed -> fail(server, session, progress.result)
            }
        }
    }

    /**
     * Used on server stop: claims go first, then every session is dropped without sending any
     * result.
     */
    fun clear() {
        CinematicHomingController.clearClaims()
        sessions.clear()
    }

    private fun mount(server: MinecraftServer, session: RideCallSession, player: class_3222) {
        // Looked up in the player's current level by the UUID fixed at the start; an entity of
        // another type counts as missing.
        val entity = session.targetEntityUuid
            ?.let { player.method_51469().method_14190(it) } as? PokemonEntity
        // Short-circuit order matters: riding (method_5804) is tried only after the homing and
        // motion checks pass, and motion is sanitized only once riding succeeded; any false fails
        // the call with GENERIC_FAILURE.
        if (entity == null ||
            !CinematicHomingController.hasCompleted(session, entity) ||
            !CinematicHomingController.validateMountCandidateMotion(entity) ||
            !player.method_5804(entity) ||
            !CinematicHomingController.sanitizeMountMotion(entity)
        ) {
            return fail(server, session, RidersCallResult.GENERIC_FAILURE)
        }
        // Success sends no result payload: the player riding the entity is the answer.
        CinematicHomingController.release(server, session)
        sessions.remove(session.playerUuid)
    }

    private fun fail(server: MinecraftServer, session: RideCallSession, result: RidersCallResult) {
        CinematicHomingController.release(server, session)
        sessions.remove(session.playerUuid)
        // Release and removal happen even when the player is gone; only the report needs the
        // player.
        val player = server.method_3760().method_14602(session.playerUuid) ?: return
        RidersCallNetworking.sendResult(player, session.requestId, result)
    }

    /**
     * Minecraft's look direction for yaw is (-sin, 0, cos), so this offset points the opposite
     * way. Yaw 0 gives (0, 0, -3): from (0.5, 64, 0.5) the Pokémon goes to (0.5, 64, -2.5), the
     * spot the flow test expects after a failed chase.
     */
    private fun behind(player: class_3222): class_243 {
        val yaw = Math.toRadians(player.method_36454().toDouble())
        return player.method_19538()
            .method_1031(sin(yaw) * SEND_OUT_DISTANCE, 0.0, -cos(yaw) * SEND_OUT_DISTANCE)
    }
}
