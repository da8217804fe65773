/*
 * Moves a ride-called Pokémon entity from where it stands to the calling player over sixteen
 * per-tick frames, then hands it off for mounting. start checks the session and live game state,
 * registers a HomingClaim in both claim maps, snapshots the entity's control flags and takes
 * control of it; tick then applies one new frame per new tick until frame 16, where
 * MountContextGate decides whether the session moves on to MOUNTING. Each frame moves the entity
 * with no-physics on to a computed point, checks that it arrived, and sends the frame to the
 * player. LAND and LIQUID follow an eased straight line to a spot near the player where
 * isSafeLanding passes, while AIR follows a catch-then-lift path aimed at a seat position. Claims
 * stay in both maps, with the entity under control, until release or clearClaims runs and restores
 * the snapshot.
 */
package com.solromex.cobblemonriderscall.call

import com.cobblemon.mod.common.OrientationControllable
import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.entity.pokemon.ai.PokemonMoveControl
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.activestate.SentOutState
import com.cobblemon.mod.common.util.party
import com.solromex.cobblemonriderscall.network.RidersCallNetworking
import com.solromex.cobblemonriderscall.network.RidersCallResult
import com.solromex.cobblemonriderscall.validation.EligibilityResult
import com.solromex.cobblemonriderscall.validation.EnvironmentClassification
import com.solromex.cobblemonriderscall.validation.EnvironmentClassifier
import com.solromex.cobblemonriderscall.validation.RideEligibilityValidator
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.class_1313
import net.minecraft.class_238
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3532
import net.minecraft.class_4076
import net.minecraft.class_4140
import net.minecraft.server.MinecraftServer
import org.joml.Matrix3f
import org.joml.Vector3f

internal object CinematicHomingController {
    /**
     * Each tick applies at most one frame, so a full approach takes sixteen ticks. AIR splits
     * these into a catch phase on frames 1 to 9 (AIR_CATCH_FRAMES) and a lift phase on frames 10
     * to 16 (AIR_LIFT_FRAMES), so 9 + 7 = 16 and the lift ends exactly on the last frame.
     */
    private const val APPROACH_FRAMES = 16
    private const val AIR_LIFT_FRAMES = 7
    private const val AIR_CATCH_FRAMES = 9
    /**
     * From frame 9 the yaw starts blending toward the player's view. From frame 10 on, AIR
     * switches from FLY to the mount pose.
     */
    private const val ORIENTATION_HANDOFF_START_FRAME = 9
    /**
     * Limits how far the yaw may turn on each frame before the last one. On frame 16 the yaw is
     * set straight to the player's view.
     */
    private const val MAX_YAW_CHANGE_PER_FRAME = 35.0f
    private const val MIN_DIRECTION_SQUARED = 1.0e-8
    /**
     * Horizontal player movement below 0.05 counts as standing still, so the approach direction
     * falls back to the view yaw.
     */
    private const val MIN_ACTION_DIRECTION_SQUARED = 0.05 * 0.05
    /**
     * A frame counts as arrived only when the entity ends within 1e-4 blocks of its target, which
     * is 1e-8 when squared.
     */
    private const val POSITION_EPSILON_SQUARED = 1.0e-8
    /**
     * Mount motion longer than 1.5 is scaled down to length 1.5.
     */
    private const val MAX_MOUNT_MOTION = 1.5
    /**
     * The AIR catch point is 0.25 blocks behind the player's approach direction and lower by half
     * the player's height plus 0.3.
     */
    private const val AIR_BEHIND_DISTANCE = 0.25
    private const val AIR_CATCH_CLEARANCE = 0.3
    /**
     * Rider offsets longer than 16 blocks (16 squared is 256) are rejected.
     */
    private const val MAX_RIDER_OFFSET_SQUARED = 256.0f
    /**
     * AIR landing corrections may move the anchor by at most 0.5 blocks. AIR_LANDING_STEP_LIMIT
     * adds BOUNDS_EPSILON, so offsets of exactly 0.5 are not lost to rounding.
     */
    private const val MAX_AIR_LANDING_CORRECTION_SQUARED = 0.25
    /**
     * The landing search uses 0.5-block steps, reaching up to 1.5 blocks sideways and 1 block up
     * or down.
     */
    private const val LANDING_STEP = 0.5
    private const val MAX_HORIZONTAL_LANDING_STEPS = 3
    private const val MAX_VERTICAL_LANDING_STEPS = 2
    private const val BOUNDS_EPSILON = 1.0E-7
    private const val AIR_LANDING_STEP_LIMIT =
        MAX_AIR_LANDING_CORRECTION_SQUARED + BOUNDS_EPSILON

    /**
     * This list holds 25 horizontal offsets. It has the centre, plus the four axis and four
     * diagonal neighbours at each step of 0.5, 1.0 and 1.5. The diagonals at step 1.5 reach about
     * 2.12 blocks.
     */
    private val horizontalOffsets = buildList {
        add(0.0 to 0.0)
        for (step in 1..MAX_HORIZONTAL_LANDING_STEPS) {
            val distance = step * LANDING_STEP
            add(distance to 0.0)
            add(-distance to 0.0)
            add(0.0 to distance)
            add(0.0 to -distance)
            add(distance to distance)
            add(distance to -distance)
            add(-distance to distance)
            add(-distance to -distance)
        }
    }

    // Nearest candidates first; on ties prefer less vertical change, then higher positions.
    private val landingOffsets = buildList {
        // Five heights from -1.0 to 1.0, times 25 horizontal offsets, give 125 candidates. After
        // sorting, the zero offset comes first, so a point that already passes is kept unchanged.
        for (verticalStep in -MAX_VERTICAL_LANDING_STEPS..MAX_VERTICAL_LANDING_STEPS) {
            val y = verticalStep * LANDING_STEP
            horizontalOffsets.forEach { (x, z) -> add(class_243(x, y, z)) }
        }
    }.sortedWith(
        compareBy<class_243> { it.method_1027() }
            .thenBy { abs(it.field_1351) }
            .thenByDescending { it.field_1351 }
            .thenBy { it.field_1352 }
            .thenBy { it.field_1350 }
    )
    /**
     * Only offsets no longer than 0.5 blocks are kept. These are the zero offset, the four 0.5
     * steps sideways, and 0.5 up and 0.5 down, 7 in all. The 0.5 diagonals are about 0.71 long and
     * drop out.
     */
    private val airLandingOffsets = landingOffsets.filter { it.method_1027() <= AIR_LANDING_STEP_LIMIT }
    /**
     * Holds at most one claim per player UUID. start writes here first and removes its own entry
     * if the target map refuses the claim.
     */
    private val claimsByPlayer = mutableMapOf<UUID, HomingClaim>()

    /**
     * This is a concurrent map. Its putIfAbsent in start is the final check against two claims on
     * one entity. claimFor, applyFrame, hasCompleted and blocksPush read it.
     */
    private val claimsByTarget = ConcurrentHashMap<UUID, HomingClaim>()

    fun start(
        session: RideCallSession,
        player: class_3222,
        pokemon: Pokemon,
        entity: PokemonEntity,
        style: RidingStyle,
        now: Long
    ): ChaseProgress {
        // The session must still be owned and in ACQUIRED, and it must name exactly this style,
        // entity UUID and Pokémon UUID. Any mismatch fails before anything is claimed.
        if (!RideCallSessionManager.owns(session) ||
            session.phase != RideCallPhase.ACQUIRED ||
            session.expectedStyle != style ||
            session.targetEntityUuid != entity.method_5667() ||
            session.targetPokemonUuid != pokemon.uuid
        ) {
            return ChaseProgress.Failed(RidersCallResult.ENTITY_UNAVAILABLE)
        }

        // Everything is re-derived from live state. The instances found must be the very objects
        // passed in, compared by identity, and the environment must still give the same style.
        val facts = validateFacts(session, player)
        if (facts is HomingFacts.Rejected) return ChaseProgress.Failed(facts.result)
        facts as HomingFacts.Valid
        if (facts.pokemon !== pokemon || facts.entity !== entity || facts.style != style) {
            return ChaseProgress.Failed(RidersCallResult.ENTITY_UNAVAILABLE)
        }

        // Only one claim may exist per player and one per target entity at a time.
        if (claimsByPlayer.containsKey(session.playerUuid) ||
            claimsByTarget.containsKey(entity.method_5667())
        ) {
            return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        }
        // A failed approach tries to put the entity back at this start position. It must therefore
        // be finite and must pass isSafeLanding.
        val startPosition = entity.method_19538()
        if (!isFiniteVector(startPosition) || !isSafeLanding(entity, startPosition)) {
            return ChaseProgress.Failed(RidersCallResult.NO_SPAWN_POSITION)
        }
        // The snapshot is captured before takeControl changes any flag, so release can restore the
        // entity's own earlier values.
        val claim = HomingClaim(
            playerUuid = session.playerUuid,
            requestId = session.requestId,
            targetEntityUuid = entity.method_5667(),
            token = session.chaseToken,
            entity = entity,
            startedAtTick = now,
            startPosition = startPosition,
            snapshot = EntityControlSnapshot.capture(entity),
            trajectoryStyle = style,
            continuousYaw = initialContinuousYaw(entity)
        )
        // The player map is written first, then the target map atomically. If another claim
        // already holds the target, only this claim's own player entry is undone.
        claimsByPlayer[session.playerUuid] = claim
        if (claimsByTarget.putIfAbsent(entity.method_5667(), claim) != null) {
            if (claimsByPlayer[session.playerUuid] === claim) claimsByPlayer.remove(session.playerUuid)
            return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        }
        // If the phase changed in the meantime, the claim is released at once, with the entity
        // restored as uncommitted.
        if (!session.transition(RideCallPhase.ACQUIRED, RideCallPhase.CHASING)) {
            releaseClaim(claim, committed = false)
            return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        }

        // Failures from here on return without releasing the claim. It stays in both maps until
        // release or clearClaims runs. Frame 1 is applied now, so tick continues from frame 2.
        return try {
            takeControl(entity, style)
            ensureRidingContext(entity, style)?.let { return ChaseProgress.Failed(it) }
            if (style == RidingStyle.AIR) {
                initializeAirPlan(claim, player)?.let { return ChaseProgress.Failed(it) }
            }
            applyFrame(claim, player, style, frame = 1)?.let {
                return ChaseProgress.Failed(it)
            }
            claim.appliedFrames = 1
            claim.lastAppliedTick = now
            ChaseProgress.Active
        } catch (_: Exception) {
            ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        }
    }

    fun tick(session: RideCallSession, player: class_3222, now: Long): ChaseProgress {
        if (!RideCallSessionManager.owns(session) || session.phase != RideCallPhase.CHASING) {
            return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        }
        val claim = claimFor(session) ?: return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        if (claim.completed || claim.released) {
            return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        }
        // Time must not go backwards. A second call in the same tick reports Active without
        // applying another frame, so frames advance at most once per tick.
        if (now < claim.lastAppliedTick) return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        if (now == claim.lastAppliedTick) return ChaseProgress.Active

        // Facts are checked again on every tick. The environment style may not change during the
        // approach, because the path was planned for claim.trajectoryStyle.
        val facts = validateFacts(session, player)
        if (facts is HomingFacts.Rejected) return ChaseProgress.Failed(facts.result)
        facts as HomingFacts.Valid
        if (facts.style != claim.trajectoryStyle) {
            return ChaseProgress.Failed(wrongEnvironmentResult(facts.style))
        }
        // A style that matches the trajectory but is not yet recorded on the session is written
        // back. If the session refuses the update, the chase fails.
        if (session.expectedStyle != facts.style && !session.updateExpectedStyle(facts.style)) {
            return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
        }
        // Frames count from 1 to 16 and then stay at 16, so later ticks reapply the final frame
        // and retry the mount gate. For example, appliedFrames 15 gives frame 16, and
        // appliedFrames 16 gives 16 again.
        val targetFrame = (claim.appliedFrames + 1).coerceAtMost(APPROACH_FRAMES)
        ensureRidingContext(facts.entity, facts.style)?.let { return ChaseProgress.Failed(it) }
        if (facts.style == RidingStyle.AIR && claim.airPlan == null) {
            initializeAirPlan(claim, player)?.let { return ChaseProgress.Failed(it) }
        }
        applyFrame(claim, player, facts.style, targetFrame)?.let {
            return ChaseProgress.Failed(it)
        }
        claim.appliedFrames = targetFrame
        claim.lastAppliedTick = now
        if (targetFrame < APPROACH_FRAMES) return ChaseProgress.Active

        // Once the final frame is reached, Waiting and Rejected both fail. Only Ready stops the
        // entity, marks the claim completed, records the homing against the entity UUID and moves
        // the session from CHASING to MOUNTING.
        return when (MountContextGate.check(facts.entity, facts.style)) {
            MountContextReadiness.Waiting -> ChaseProgress.Failed(RidersCallResult.ENTITY_UNAVAILABLE)
            MountContextReadiness.Rejected -> ChaseProgress.Failed(RidersCallResult.NOT_RIDEABLE)
            MountContextReadiness.Ready -> {
                facts.entity.method_18799(class_243.field_1353)
                claim.completed = true
                if (!session.markHomingCompleted(facts.entity.method_5667()) ||
                    !session.transition(RideCallPhase.CHASING, RideCallPhase.MOUNTING)
                ) {
                    return ChaseProgress.Failed(RidersCallResult.GENERIC_FAILURE)
                }
                ChaseProgress.ReadyToMount
            }
        }
    }

    /**
     * Returns true only when all of these hold. The session's claim is unreleased and completed,
     * and it is still the registered claim for this exact entity instance. The session agrees. The
     * entity is within 1e-4 blocks of the recorded landing point, and that point still passes
     * isSafeLanding.
     */
    fun hasCompleted(session: RideCallSession, entity: PokemonEntity): Boolean {
        val claim = claimFor(session) ?: return false
        val landingPosition = claim.landingPosition ?: return false
        return !claim.released &&
            claim.completed &&
            claim.entity === entity &&
            claimsByTarget[entity.method_5667()] === claim &&
            session.hasCompletedHomingFor(entity.method_5667()) &&
            entity.method_19538().method_1025(landingPosition) <= POSITION_EPSILON_SQUARED &&
                isSafeLanding(entity, landingPosition)
    }

    /**
     * The outcome counts as committed only when the player's vehicle is the claimed entity and the
     * entity's method_5642 returns that player. With no server, or with no such player, release is
     * uncommitted and the entity is moved back and restored.
     */
    fun release(server: MinecraftServer?, session: RideCallSession) {
        val claim = claimFor(session) ?: return
        val player = server?.method_3760()?.method_14602(session.playerUuid)
        val committed = player != null &&
            player.method_5854() === claim.entity &&
            claim.entity.method_5642() === player
        releaseClaim(claim, committed)
    }

    /**
     * The values are copied first because releaseClaim removes map entries while the loop runs.
     * The clears at the end also drop target entries that have no player entry, and those are not
     * released.
     */
    fun clearClaims() {
        claimsByPlayer.values.toList().forEach { releaseClaim(it, committed = false) }
        claimsByPlayer.clear()
        claimsByTarget.clear()
    }

    /**
     * Returns true only while an unreleased claim under this UUID holds this same entity instance,
     * so another instance with the same UUID returns false.
     */
    @JvmStatic
    fun blocksPush(entity: PokemonEntity): Boolean =
        claimsByTarget[entity.method_5667()]?.let { !it.released && it.entity === entity } == true

    /**
     * Non-finite motion is zeroed and the method returns false. Otherwise, motion longer than 1.5
     * is scaled down to length 1.5 and the method returns true.
     */
    fun sanitizeMountMotion(entity: PokemonEntity): Boolean {
        return sanitizeEntityMotion(entity, MAX_MOUNT_MOTION)
    }

    /**
     * Unlike sanitizeMountMotion, motion that is too long gives false and is left as it is; only
     * non-finite motion is zeroed. The method returns true only when sanitizeMotionValue hands
     * back the same instance, meaning the motion was already finite and no longer than 1.5.
     */
    fun validateMountCandidateMotion(entity: PokemonEntity): Boolean {
        val motion = entity.method_18798()
        val sanitized = sanitizeMountMotionValue(motion)
        if (sanitized == null) {
            entity.method_18799(class_243.field_1353)
            return false
        }
        return sanitized === motion
    }

    /**
     * Returns null for non-finite motion, the same instance when the length is at most 1.5, and
     * otherwise a new scaled vector.
     */
    fun sanitizeMountMotionValue(motion: class_243): class_243? =
        sanitizeMotionValue(motion, MAX_MOUNT_MOTION)

    /**
     * This stops navigation and the move control, clears four class_4140 entries through
     * method_18868 and zeroes motion and field_6017. It then turns on no-AI, no-gravity and
     * no-physics, the three flags the snapshot saves under those names. applyFrame sets these
     * flags again on every frame.
     */
    private fun takeControl(entity: PokemonEntity, style: RidingStyle) {
        entity.navigation.method_6340()
        (entity.method_5962() as? PokemonMoveControl)?.stop()
        entity.method_18868().method_18875(class_4140.field_18446)
        entity.method_18868().method_18875(class_4140.field_18445)
        entity.method_18868().method_18875(class_4140.field_18449)
        entity.method_18868().method_18875(class_4140.field_19293)
        entity.method_18799(class_243.field_1353)
        entity.field_6017 = 0.0f
        entity.method_5977(true)
        entity.method_5875(true)
        entity.field_5960 = true
        applyApproachPose(entity, style)
    }

    private fun applyFrame(
        claim: HomingClaim,
        player: class_3222,
        style: RidingStyle,
        frame: Int
    ): RidersCallResult? {
        val entity = claim.entity
        // A claim that was released, or replaced in the target map, must not move the entity.
        if (claim.released || claimsByTarget[entity.method_5667()] !== claim) {
            return RidersCallResult.ENTITY_UNAVAILABLE
        }
        entity.method_5977(true)
        entity.method_5875(true)
        entity.field_5960 = true
        // Only LAND approaches mark the entity as on the ground.
        entity.method_24830(style == RidingStyle.LAND)
        // The mount pose replaces FLY only after frame 9, when the lift phase starts.
        val airPlan = claim.airPlan.takeIf { style == RidingStyle.AIR }
        applyApproachPose(
            entity,
            style,
            airPlan?.mountPose?.takeIf { frame > ORIENTATION_HANDOFF_START_FRAME }
        )
        // AIR aims at a seat-aligned anchor for the mount pose. The other styles aim at the
        // player's position, or at the player's current Pokémon vehicle when that is a different
        // entity.
        val anchor = airPlan?.let {
            airSeatAlignedAnchor(player, entity, it.mountPose, it.mountBbHeight)
                ?: return RidersCallResult.NOT_RIDEABLE
        } ?: liveAnchor(player, entity)
        if (!isFiniteVector(anchor)) return RidersCallResult.PLAYER_UNAVAILABLE
        val desired = if (airPlan != null) {
            airDesiredPosition(player, entity, airPlan, anchor, frame)
                ?: return RidersCallResult.NO_SPAWN_POSITION
        } else {
            // LAND and LIQUID ease out cubically from the start position. Frame 8 gives progress
            // 0.5 and eased 1 - 0.5³ = 0.875, so most of the distance is covered early. Frame 16
            // calls findSafeLanding around the anchor instead.
            val progress = frame.coerceIn(1, APPROACH_FRAMES) / APPROACH_FRAMES.toDouble()
            val remaining = 1.0 - progress
            val eased = 1.0 - remaining * remaining * remaining
            if (frame >= APPROACH_FRAMES) {
                findSafeLanding(entity, anchor) ?: return RidersCallResult.NO_SPAWN_POSITION
            } else {
                claim.startPosition.method_35590(anchor, eased)
            }
        }
        if (!isFiniteVector(desired)) return RidersCallResult.GENERIC_FAILURE
        // The move is relative, from where the entity is now to the desired point, so a shift
        // between ticks is absorbed in the next frame.
        val displacement = desired.method_1020(entity.method_19538())
        if (!isFiniteVector(displacement)) return RidersCallResult.GENERIC_FAILURE

        // Orientation is computed from this frame's displacement before the move, so the yaw
        // follows the current path step.
        applyApproachOrientation(claim, player, displacement, frame)
        entity.method_5784(class_1313.field_6308, displacement)
        entity.method_18799(class_243.field_1353)
        entity.field_6017 = 0.0f
        // With no-physics on, the move should land exactly. A gap of more than 1e-4 blocks fails
        // the frame rather than leaving the entity off its path.
        val current = entity.method_19538()
        if (!isFiniteVector(current) || current.method_1025(desired) > POSITION_EPSILON_SQUARED) {
            return RidersCallResult.GENERIC_FAILURE
        }
        // Only the final frame records landingPosition, which hasCompleted checks later. The point
        // must pass isSafeLanding.
        if (frame >= APPROACH_FRAMES) {
            if (!isSafeLanding(entity, desired)) return RidersCallResult.NO_SPAWN_POSITION
            claim.landingPosition = desired
        }
        RidersCallNetworking.sendApproachFrame(player, claim.requestId, entity)
        return null
    }

    /**
     * This needs an AIR riding context with a behaviour. The behaviour's pose for the current
     * settings and state becomes the mount pose.
     */
    private fun initializeAirPlan(claim: HomingClaim, player: class_3222): RidersCallResult? {
        val entity = claim.entity
        val controller = entity.ridingController ?: return RidersCallResult.ENTITY_UNAVAILABLE
        val context = controller.context ?: return RidersCallResult.ENTITY_UNAVAILABLE
        if (context.style != RidingStyle.AIR) return RidersCallResult.NOT_RIDEABLE
        val behaviour = controller.behaviour ?: return RidersCallResult.NOT_RIDEABLE
        val mountPose = behaviour.pose(context.settings, context.state, entity)
        applyApproachPose(entity, RidingStyle.AIR, PoseType.FLY)
        // The height is measured while in the FLY pose. airDesiredPosition reuses it to rebuild
        // the fly anchor on every frame.
        val flyBbHeight = entity.method_17682()
        val initialFlyAnchor = airSeatAlignedAnchor(
            player,
            entity,
            PoseType.FLY,
            flyBbHeight
        ) ?: return RidersCallResult.NOT_RIDEABLE
        // Measure the mount pose's geometry, then go back to the flying pose.
        val mountGeometry = try {
            applyApproachPose(entity, RidingStyle.AIR, mountPose)
            val mountBbHeight = entity.method_17682()
            airSeatAlignedAnchor(player, entity, mountPose, mountBbHeight)?.let { it to mountBbHeight }
        } finally {
            applyApproachPose(entity, RidingStyle.AIR, PoseType.FLY)
        }
        // Only the mount height is kept from this measurement. Its anchor serves here only as the
        // null check, because later frames compute the mount anchor again from live positions.
        if (mountGeometry == null) return RidersCallResult.NOT_RIDEABLE
        val mountBbHeight = mountGeometry.second
        // For example, a player height of 1.8 and a forward of (0, 0, 1) give a catchDepth of 1.2
        // and a catchOffset of (0, -1.2, -0.25).
        val forward = capturedApproachForward(player, claim.continuousYaw)
        val catchDepth = player.method_17682() / 2.0 + AIR_CATCH_CLEARANCE
        val catchOffset = forward
            .method_1021(-AIR_BEHIND_DISTANCE)
            .method_1031(0.0, -catchDepth, 0.0)
        // This stores where the entity starts relative to the fly anchor, so the catch phase moves
        // along with the player.
        val initialRelativeOffset = entity.method_19538().method_1020(initialFlyAnchor)
        if (!isFiniteVector(initialRelativeOffset) || !isFiniteVector(catchOffset)) {
            return RidersCallResult.GENERIC_FAILURE
        }
        claim.airPlan = AirApproachPlan(
            mountPose = mountPose,
            flyBbHeight = flyBbHeight,
            mountBbHeight = mountBbHeight,
            initialRelativeOffset = initialRelativeOffset,
            catchOffset = catchOffset
        )
        return null
    }

    private fun airDesiredPosition(
        player: class_3222,
        entity: PokemonEntity,
        plan: AirApproachPlan,
        liveMountAnchor: class_243,
        frame: Int
    ): class_243? {
        // Both phases are built on anchors recomputed from the player's live position each frame,
        // so the path follows a moving player.
        val appliedFrame = frame.coerceIn(1, APPROACH_FRAMES)
        val liveFlyAnchor = airSeatAlignedAnchor(
            player,
            entity,
            PoseType.FLY,
            plan.flyBbHeight
        ) ?: return null
        val liveCatchRoot = liveFlyAnchor.method_1019(plan.catchOffset)
        // Catch phase: ease out from the starting offset to a point behind and below the rider.
        if (appliedFrame <= ORIENTATION_HANDOFF_START_FRAME) {
            // For example, frame 3 gives linear progress 3/9 = 0.333 and remaining 0.667. Its
            // progress is then 1 - 0.296 = 0.704 of the way from the starting offset to
            // catchOffset, and frame 9 reaches catchOffset exactly.
            val linearProgress = appliedFrame / AIR_CATCH_FRAMES.toDouble()
            val remaining = 1.0 - linearProgress.coerceIn(0.0, 1.0)
            val progress = 1.0 - remaining * remaining * remaining
            return liveFlyAnchor.method_1019(
                plan.initialRelativeOffset.method_35590(plan.catchOffset, progress)
            )
        }
        // The landing offset is searched only once, on frame 10 (the first lift frame), among the
        // 7 small offsets around the live mount anchor. landingOffsetResolved stops a null result
        // from being searched again.
        if (!plan.landingOffsetResolved) {
            plan.landingOffset = findSafeLandingOffset(entity, liveMountAnchor, airLandingOffsets)
            plan.landingOffsetStartFrame = appliedFrame.takeIf { plan.landingOffset != null }
            plan.landingOffsetResolved = true
        }
        // When no offset passes, lift frames continue toward the uncorrected anchor, but frame 16
        // returns null and the frame fails.
        val landingOffset = plan.landingOffset
            ?: if (appliedFrame >= APPROACH_FRAMES) return null else class_243.field_1353
        val correctionStart = plan.landingOffsetStartFrame ?: appliedFrame
        // The correction is phased in with smoothStep between its start frame and frame 16. For
        // example, a start at frame 10 gives 6 frames, so frame 13 applies smoothStep(0.5) = 0.5
        // of the offset.
        val correctionProgress = if (appliedFrame >= APPROACH_FRAMES) {
            1.0
        } else {
            val correctionFrames =
                (APPROACH_FRAMES - correctionStart).coerceAtLeast(1)
            smoothStep((appliedFrame - correctionStart) / correctionFrames.toDouble())
        }
        val correctedAnchor = liveMountAnchor.method_1019(
            landingOffset.method_1021(correctionProgress)
        )
        // Lift phase: rise from the catch point into the seat-aligned mount position.
        val liftProgress = smoothStep(
            (appliedFrame - ORIENTATION_HANDOFF_START_FRAME) /
                AIR_LIFT_FRAMES.toDouble()
        )
        // Frame 10 covers smoothStep(1/7) ≈ 0.055 of the way up from the catch point. Frame 16
        // gives 1 and ends exactly at the corrected anchor.
        return liveCatchRoot.method_35590(correctedAnchor, liftProgress)
    }

    /**
     * Clamps the input to 0..1 and returns 3v² - 2v³. For example, 0.25 maps to 0.15625 and 0.5
     * maps to 0.5.
     */
    private fun smoothStep(progress: Double): Double {
        val value = progress.coerceIn(0.0, 1.0)
        return value * value * (3.0 - 2.0 * value)
    }

    /**
     * Returns the anchor plus the first of the 125 sorted offsets where isSafeLanding passes, or
     * null if none does.
     */
    private fun findSafeLanding(entity: PokemonEntity, anchor: class_243): class_243? {
        val offset = findSafeLandingOffset(entity, anchor, landingOffsets) ?: return null
        return anchor.method_1019(offset)
    }

    private fun findSafeLandingOffset(
        entity: PokemonEntity,
        anchor: class_243,
        offsets: List<class_243>
    ): class_243? {
        if (!isFiniteVector(anchor)) return null
        return offsets.firstOrNull { offset ->
            isSafeLanding(entity, anchor.method_1019(offset))
        }
    }

    /**
     * Shifts the entity's current box by the move to the candidate. The box must be finite, lie
     * within the method_31607 to method_31600 vertical range, pass method_8621().method_11966, lie
     * in loaded chunks and pass method_52569. Outside a class_3218 level the result is false.
     */
    private fun isSafeLanding(entity: PokemonEntity, position: class_243): Boolean {
        val level = entity.method_37908() as? class_3218 ?: return false
        if (!isFiniteVector(position)) return false
        val displacement = position.method_1020(entity.method_19538())
        if (!isFiniteVector(displacement)) return false
        val box = entity.method_5829().method_997(displacement)
        if (!isFiniteBox(box)) return false
        return !(box.field_1322 < level.method_31607() || box.field_1325 > level.method_31600()) &&
            level.method_8621().method_11966(box) &&
            hasLoadedChunks(level, box) &&
            level.method_52569(entity, box)
    }

    /**
     * Each horizontal edge is nudged outward by BOUNDS_EPSILON, floored, and padded by one more
     * block before conversion. Chunks bordering the box must therefore be loaded too, and a single
     * unloaded chunk gives false.
     */
    private fun hasLoadedChunks(level: class_3218, box: class_238): Boolean {
        val minChunkX = class_4076.method_18675(
            class_3532.method_15357(box.field_1323 - BOUNDS_EPSILON) - 1
        )
        val maxChunkX = class_4076.method_18675(
            class_3532.method_15357(box.field_1320 + BOUNDS_EPSILON) + 1
        )
        val minChunkZ = class_4076.method_18675(
            class_3532.method_15357(box.field_1321 - BOUNDS_EPSILON) - 1
        )
        val maxChunkZ = class_4076.method_18675(
            class_3532.method_15357(box.field_1324 + BOUNDS_EPSILON) + 1
        )
        for (chunkX in minChunkX..maxChunkX) {
            for (chunkZ in minChunkZ..maxChunkZ) {
                if (!level.method_8393(chunkX, chunkZ)) return false
            }
        }
        return true
    }

    /**
     * Riding the target itself counts the same as riding nothing, so the player's own position is
     * used.
     */
    private fun liveAnchor(player: class_3222, target: PokemonEntity): class_243 {
        val currentMount = player.method_5854() as? PokemonEntity
        return if (currentMount == null || currentMount === target) {
            player.method_19538()
        } else {
            currentMount.method_19538()
        }
    }

    private fun airSeatAlignedAnchor(
        player: class_3222,
        target: PokemonEntity,
        mountPose: PoseType,
        mountBbHeight: Float
    ): class_243? {
        // The seat used is the one whose index equals the current passenger count. If no seat
        // exists at that index, there is no anchor.
        val seatIndex = target.method_5685().size.takeIf { it in target.seats.indices } ?: return null
        val seatOffset = target.seats[seatIndex].getOffset(mountPose)
        if (!isFiniteVector(seatOffset) || !mountBbHeight.isFinite() || mountBbHeight <= 0f) {
            return null
        }
        val mountCenter = Vector3f(0f, mountBbHeight / 2f, 0f)
        val seatVector = Vector3f(
            seatOffset.field_1352.toFloat(),
            seatOffset.field_1351.toFloat(),
            seatOffset.field_1350.toFloat()
        )
        val seatToCenter = mountCenter.sub(seatVector, Vector3f())
        // The orientation matrix comes from the first existing passenger, or from the player when
        // there is none. Without one, a Y rotation of 180 degrees minus the view yaw is used.
        val firstFuturePassenger = target.method_5685().firstOrNull() ?: player
        val orientation = (firstFuturePassenger as? OrientationControllable)
            ?.orientationController
            ?.orientation
            ?: Matrix3f().rotateY(
                Math.toRadians(
                    (180f - finitePlayerViewYaw(player, 0f)).toDouble()
                ).toFloat()
            )
        // This is the vector from the mount's origin to the player's origin, chosen so the rider's
        // centre lines up with the rotated seat. Offsets longer than 16 blocks are rejected.
        val rotated = orientation.transform(seatToCenter, Vector3f())
        // JOML's negate, add and sub change rotated in place. For example, with an identity
        // orientation, a seat offset of (0, 1.5, 0), a mount height of 2 and a player height of
        // 1.8, rotated becomes (0, 0.5, 0) + (0, 1, 0) - (0, 0.9, 0) = (0, 0.6, 0). The player's
        // centre, 0.9 above the player, then sits at seat height 1.5 above the anchor.
        rotated.negate().add(mountCenter).sub(
            Vector3f(0f, player.method_17682() / 2f, 0f)
        )
        if (
            !rotated.x.isFinite() ||
            !rotated.y.isFinite() ||
            !rotated.z.isFinite() ||
            rotated.lengthSquared() > MAX_RIDER_OFFSET_SQUARED
        ) {
            return null
        }
        return player.method_19538().method_1023(
            rotated.x.toDouble(),
            rotated.y.toDouble(),
            rotated.z.toDouble()
        )
    }

    /**
     * Returns the normalised horizontal movement, or the unit vector of the view yaw when the
     * player barely moves. For example, movement (0.3, y, 0.4) has horizontal length 0.5 and gives
     * (0.6, 0, 0.8), and a yaw of 0 gives (0, 0, 1).
     */
    private fun capturedApproachForward(player: class_3222, fallbackYaw: Float): class_243 {
        val movement = player.method_18798()
        val horizontalSquared = if (movement.field_1352.isFinite() && movement.field_1350.isFinite()) {
            movement.field_1352 * movement.field_1352 + movement.field_1350 * movement.field_1350
        } else {
            0.0
        }
        if (horizontalSquared >= MIN_ACTION_DIRECTION_SQUARED) {
            val inverseLength = 1.0 / sqrt(horizontalSquared)
            return class_243(movement.field_1352 * inverseLength, 0.0, movement.field_1350 * inverseLength)
        }
        val yaw = Math.toRadians(finitePlayerViewYaw(player, fallbackYaw).toDouble())
        return class_243(-sin(yaw), 0.0, cos(yaw))
    }

    /**
     * Turns off pose recalculation before writing POSE_TYPE; releaseClaim restores that setting
     * from the snapshot. The FLYING flag is set only for AIR, and MOVING is always set to true.
     */
    private fun applyApproachPose(
        entity: PokemonEntity,
        style: RidingStyle,
        poseOverride: PoseType? = null
    ) {
        entity.enablePoseTypeRecalculation = false
        entity.setBehaviourFlag(PokemonBehaviourFlag.FLYING, style == RidingStyle.AIR)
        entity.method_5841().method_12778(PokemonEntity.MOVING, true)
        val type = poseOverride ?: when (style) {
            RidingStyle.LAND -> PoseType.WALK
            RidingStyle.AIR -> PoseType.FLY
            // LIQUID uses WALK only when method_5799 and method_5869 are both false and the entity
            // can walk on water. Otherwise it uses SWIM.
            RidingStyle.LIQUID -> if (
                !entity.method_5799() &&
                !entity.method_5869() &&
                entity.canWalkOnWater()
            ) {
                PoseType.WALK
            } else {
                PoseType.SWIM
            }
        }
        entity.method_5841().method_12778(PokemonEntity.POSE_TYPE, type)
    }

    private fun applyApproachOrientation(
        claim: HomingClaim,
        player: class_3222,
        displacement: class_243,
        frame: Int
    ) {
        // The heading comes from this frame's horizontal displacement. A zero or purely vertical
        // move keeps the last yaw.
        val entity = claim.entity
        val horizontalSquared = displacement.field_1352 * displacement.field_1352 +
            displacement.field_1350 * displacement.field_1350
        val pathYaw = if (horizontalSquared > MIN_DIRECTION_SQUARED) {
            class_3532.method_15393(
                Math.toDegrees(
                    atan2(-displacement.field_1352, displacement.field_1350)
                ).toFloat()
            )
        } else {
            claim.continuousYaw
        }

        // From the handoff frame on, blend the path heading into the player's view heading.
        val desiredYaw = if (frame >= ORIENTATION_HANDOFF_START_FRAME) {
            // The view yaw's weight is smoothStep(1/8) ≈ 0.04 on frame 9, 0.5 on frame 12 and 1 on
            // frame 16.
            val progress = smoothStep(
                ((frame - ORIENTATION_HANDOFF_START_FRAME + 1) / 8.0f).toDouble()
            ).toFloat()
            val viewYaw = finitePlayerViewYaw(player, claim.continuousYaw)
            class_3532.method_15393(
                pathYaw + class_3532.method_15393(viewYaw - pathYaw) * progress
            )
        } else {
            pathYaw
        }

        val previousYaw = claim.continuousYaw
        // Before frame 16, the turn toward desiredYaw is limited to 35 degrees per frame. Frame 16
        // takes the player's view yaw directly.
        val yaw = if (frame >= APPROACH_FRAMES) {
            finitePlayerViewYaw(player, desiredYaw)
        } else {
            class_3532.method_15388(previousYaw, desiredYaw, MAX_YAW_CHANGE_PER_FRAME)
        }
        // The previous-rotation fields get the old yaw and the current fields get the new one,
        // following the yRotO/yRot pairs the snapshot saves. SPAWN_DIRECTION is kept equal to the
        // new yaw.
        entity.field_5982 = previousYaw
        entity.field_6220 = previousYaw
        entity.field_6259 = previousYaw
        entity.method_36456(yaw)
        entity.field_6283 = yaw
        entity.field_6241 = yaw
        entity.method_5841().method_12778(PokemonEntity.SPAWN_DIRECTION, yaw)
        claim.continuousYaw = yaw
    }

    /**
     * Returns the first finite value among yaw, body yaw, head yaw and SPAWN_DIRECTION, or 0 if
     * none is finite.
     */
    private fun initialContinuousYaw(entity: PokemonEntity): Float = when {
        entity.method_36454().isFinite() -> class_3532.method_15393(entity.method_36454())
        entity.field_6283.isFinite() -> class_3532.method_15393(entity.field_6283)
        entity.field_6241.isFinite() -> class_3532.method_15393(entity.field_6241)
        else -> class_3532.method_15393(entity.method_5841().method_12789(PokemonEntity.SPAWN_DIRECTION))
            .takeIf { it.isFinite() } ?: 0.0f
    }

    /**
     * Returns the first finite value among the player's yaw, body yaw and the fallback, or 0 if
     * none is finite.
     */
    private fun finitePlayerViewYaw(player: class_3222, fallback: Float): Float = when {
        player.method_36454().isFinite() -> class_3532.method_15393(player.method_36454())
        player.field_6283.isFinite() -> class_3532.method_15393(player.field_6283)
        fallback.isFinite() -> class_3532.method_15393(fallback)
        else -> 0.0f
    }

    /**
     * When the current context has a different style, the controller switches to the behaviour
     * listed for this style. It then checks that the context now has that style and a behaviour. A
     * missing behaviour list, or no entry for the style, gives the wrong-environment result.
     */
    private fun ensureRidingContext(entity: PokemonEntity, style: RidingStyle): RidersCallResult? {
        val controller = entity.ridingController ?: return RidersCallResult.ENTITY_UNAVAILABLE
        if (controller.context?.style != style) {
            val behaviours = entity.pokemon.riding.behaviours ?: return wrongEnvironmentResult(style)
            val settings = behaviours[style]
                ?: return wrongEnvironmentResult(style)
            controller.changeBehaviour(settings.key)
        }
        val context = controller.context ?: return RidersCallResult.ENTITY_UNAVAILABLE
        if (context.style != style) return RidersCallResult.NOT_RIDEABLE
        if (controller.behaviour == null) return RidersCallResult.NOT_RIDEABLE
        return null
    }

    private fun validateFacts(session: RideCallSession, player: class_3222): HomingFacts {
        // The player must pass the method_5805, method_31481 and method_14208 checks and must
        // still be in the session's origin level.
        if (!player.method_5805() || player.method_31481() || player.method_14208() ||
            player.method_37908().method_27983() != session.originLevel
        ) {
            return HomingFacts.Rejected(RidersCallResult.PLAYER_UNAVAILABLE)
        }
        // The Pokémon must still be in the selected party slot, with the same UUID and this player
        // as its owner.
        val pokemon = player.party().get(session.selectedSlot)
            ?: return HomingFacts.Rejected(RidersCallResult.NOT_OWNED)
        if (pokemon.uuid != session.targetPokemonUuid || pokemon.ownerUUID != player.method_5667()) {
            return HomingFacts.Rejected(RidersCallResult.NOT_OWNED)
        }

        val targetUuid = session.targetEntityUuid
            ?: return HomingFacts.Rejected(RidersCallResult.ENTITY_UNAVAILABLE)
        val state = pokemon.state as? SentOutState
            ?: return HomingFacts.Rejected(RidersCallResult.ENTITY_UNAVAILABLE)
        val entity = state.entity
            ?: return HomingFacts.Rejected(RidersCallResult.ENTITY_UNAVAILABLE)
        val level = player.method_51469()
        // The entity and the Pokémon must refer to each other, and the entity's method_6139 must
        // be the player. The level must also return this same instance by both numeric id and
        // UUID.
        if (entity.method_5667() != targetUuid ||
            pokemon.entity !== entity ||
            entity.pokemon !== pokemon ||
            entity.method_6139() != player.method_5667() ||
            entity.method_37908() !== level ||
            level.method_8469(entity.method_5628()) !== entity ||
            level.method_14190(entity.method_5667()) !== entity ||
            !entity.method_5805() ||
            entity.method_31481()
        ) {
            return HomingFacts.Rejected(RidersCallResult.ENTITY_UNAVAILABLE)
        }

        // The environment around the player chooses the style, using the configured air support
        // scan distance.
        val style = when (
            val classified = EnvironmentClassifier.classify(
                player,
                session.config.airSupportScanDistance
            )
        ) {
            is EnvironmentClassification.Allowed -> classified.style
            is EnvironmentClassification.Rejected ->
                return HomingFacts.Rejected(classified.result)
        }
        // Eligibility is not checked again once the player already rides this entity.
        if (player.method_5854() !== entity) {
            val eligibility = RideEligibilityValidator.validate(player, pokemon, style)
            if (eligibility is EligibilityResult.Rejected) {
                return HomingFacts.Rejected(eligibility.result)
            }
        }
        return HomingFacts.Valid(pokemon, entity, style)
    }

    /**
     * A claim is returned only when it matches this session's request, target and token (compared
     * by identity) and is still the registered target claim. A claim from an earlier call is
     * therefore never acted on.
     */
    private fun claimFor(session: RideCallSession): HomingClaim? {
        val claim = claimsByPlayer[session.playerUuid] ?: return null
        return claim.takeIf {
            it.requestId == session.requestId &&
                it.targetEntityUuid == session.targetEntityUuid &&
                it.token === session.chaseToken &&
                claimsByTarget[it.targetEntityUuid] === it
        }
    }

    private fun releaseClaim(claim: HomingClaim, committed: Boolean) {
        // Setting released first makes repeat calls do nothing. Map entries are removed only if
        // they still point at this claim.
        if (claim.released) return
        claim.released = true
        if (claimsByPlayer[claim.playerUuid] === claim) claimsByPlayer.remove(claim.playerUuid)
        if (claimsByTarget[claim.targetEntityUuid] === claim) {
            claimsByTarget.remove(claim.targetEntityUuid)
        }
        val entity = claim.entity
        entity.navigation.method_6340()
        (entity.method_5962() as? PokemonMoveControl)?.stop()
        // Uncommitted: the entity is stopped, moved back toward its start and restored from the
        // snapshot, with no-physics forced on until its position is confirmed.
        if (!committed) {
            entity.method_18799(class_243.field_1353)
            moveToSafeFailureLanding(claim)
            claim.snapshot.restore(entity, committed = false, forceNoPhysics = true)
            // Collision is only re-enabled once the entity stands somewhere it fits.
            val collisionCanBeRestored = if (claim.snapshot.noPhysics) {
                true
            } else {
                val position = entity.method_19538()
                isSafeLanding(entity, position) || moveToSafeFailureLanding(claim)
            }
            if (collisionCanBeRestored) {
                entity.method_5875(claim.snapshot.noGravity)
                entity.method_5977(claim.snapshot.noAi)
                entity.field_5960 = claim.snapshot.noPhysics
            } else {
                entity.field_5960 = true
                entity.method_5875(true)
                entity.method_5977(true)
            }
        } else {
            // Committed: only the flags and pose recalculation are restored, so the pose and
            // rotations set during the approach remain.
            claim.snapshot.restore(entity, committed = true)
        }
    }

    /**
     * Landing order is the start position itself, then the nearest offset around it that passes,
     * then the nearest one around the current position. Returns true only if the entity ends
     * within 1e-4 blocks of a point that passes isSafeLanding.
     */
    private fun moveToSafeFailureLanding(claim: HomingClaim): Boolean {
        val entity = claim.entity
        val current = entity.method_19538()
        val landing = if (isSafeLanding(entity, claim.startPosition)) {
            claim.startPosition
        } else {
            findSafeLanding(entity, claim.startPosition) ?: findSafeLanding(entity, current)
        } ?: return false
        val displacement = landing.method_1020(current)
        if (!isFiniteVector(displacement)) return false
        entity.method_5977(true)
        entity.method_5875(true)
        entity.field_5960 = true
        entity.method_5784(class_1313.field_6308, displacement)
        entity.method_18799(class_243.field_1353)
        entity.field_6017 = 0.0f
        return entity.method_19538().method_1025(landing) <= POSITION_EPSILON_SQUARED &&
            isSafeLanding(entity, landing)
    }

    /**
     * Non-finite motion is zeroed and the method returns false. Scaled motion is written only when
     * a new vector was made.
     */
    private fun sanitizeEntityMotion(entity: PokemonEntity, maximum: Double): Boolean {
        val motion = entity.method_18798()
        val sanitized = sanitizeMotionValue(motion, maximum)
        if (sanitized == null) {
            entity.method_18799(class_243.field_1353)
            return false
        }
        if (sanitized !== motion) entity.method_18799(sanitized)
        return true
    }

    private fun sanitizeMotionValue(motion: class_243, maximum: Double): class_243? {
        if (!isFiniteVector(motion)) return null
        // Scale by the largest component first so the length computation cannot overflow.
        val maxComponent = maxOf(
            abs(motion.field_1352),
            abs(motion.field_1351),
            abs(motion.field_1350)
        )
        if (maxComponent == 0.0) return motion
        val scaledX = motion.field_1352 / maxComponent
        val scaledY = motion.field_1351 / maxComponent
        val scaledZ = motion.field_1350 / maxComponent
        val scaledLength = sqrt(
            scaledX * scaledX + scaledY * scaledY + scaledZ * scaledZ
        )
        // For example, (3, 0, 4) with a maximum of 1.5 gives maxComponent 4, scaled (0.75, 0, 1),
        // scaledLength 1.25 and safeScaledMaximum 1.2. Since 4 > 1.2, the result is (0.9, 0, 1.2),
        // which has length 1.5.
        val safeScaledMaximum = maximum / scaledLength
        // Returning the same instance here lets callers tell unchanged motion from clamped motion
        // by identity.
        if (maxComponent <= safeScaledMaximum) return motion
        return class_243(
            scaledX * safeScaledMaximum,
            scaledY * safeScaledMaximum,
            scaledZ * safeScaledMaximum
        )
    }

    /**
     * Maps each riding style to its wrong-environment result.
     */
    private fun wrongEnvironmentResult(style: RidingStyle): RidersCallResult = when (style) {
        RidingStyle.LAND -> RidersCallResult.WRONG_ENVIRONMENT_LAND
        RidingStyle.AIR -> RidersCallResult.WRONG_ENVIRONMENT_AIR
        RidingStyle.LIQUID -> RidersCallResult.WRONG_ENVIRONMENT_LIQUID
    }

    private fun isFiniteVector(v: class_243): Boolean =
        v.field_1352.isFinite() && v.field_1351.isFinite() && v.field_1350.isFinite()

    private fun isFiniteBox(box: class_238): Boolean =
        box.field_1323.isFinite() && box.field_1322.isFinite() && box.field_1321.isFinite() &&
            box.field_1320.isFinite() && box.field_1325.isFinite() && box.field_1324.isFinite()

    /**
     * Holds the values captured at start and written back on release, so the entity's flags and
     * rotations return to what they were before the approach.
     */
    private data class EntityControlSnapshot(
        val noAi: Boolean,
        val noGravity: Boolean,
        val noPhysics: Boolean,
        val onGround: Boolean,
        val poseRecalculation: Boolean,
        val moving: Boolean,
        val flying: Boolean,
        val pose: PoseType,
        val yRot: Float,
        val yRotO: Float,
        val yBodyRot: Float,
        val yBodyRotO: Float,
        val yHeadRot: Float,
        val yHeadRotO: Float,
        val spawnDirection: Float,
        val xRot: Float,
        val xRotO: Float
    ) {
        // No-physics is restored as saved unless forceNoPhysics is set. releaseClaim uses
        // forceNoPhysics to keep physics off until the landing is confirmed.
        fun restore(
            entity: PokemonEntity,
            committed: Boolean,
            forceNoPhysics: Boolean = false
        ) {
            entity.field_5960 = noPhysics || forceNoPhysics
            entity.method_5875(noGravity)
            entity.method_5977(noAi)
            entity.enablePoseTypeRecalculation = poseRecalculation
            if (!committed) {
                entity.method_24830(onGround)
                entity.method_5841().method_12778(PokemonEntity.MOVING, moving)
                entity.setBehaviourFlag(PokemonBehaviourFlag.FLYING, flying)
                entity.method_5841().method_12778(PokemonEntity.POSE_TYPE, pose)
                entity.method_36456(yRot)
                entity.field_5982 = yRotO
                entity.field_6283 = yBodyRot
                entity.field_6220 = yBodyRotO
                entity.field_6241 = yHeadRot
                entity.field_6259 = yHeadRotO
                entity.method_5841().method_12778(PokemonEntity.SPAWN_DIRECTION, spawnDirection)
                entity.method_36457(xRot)
                entity.field_6004 = xRotO
            }
        }

        companion object {
            fun capture(entity: PokemonEntity) = EntityControlSnapshot(
                noAi = entity.method_5987(),
                noGravity = entity.method_5740(),
                noPhysics = entity.field_5960,
                onGround = entity.method_24828(),
                poseRecalculation = entity.enablePoseTypeRecalculation,
                moving = entity.method_5841().method_12789(PokemonEntity.MOVING),
                flying = entity.getBehaviourFlag(PokemonBehaviourFlag.FLYING),
                pose = entity.method_5841().method_12789(PokemonEntity.POSE_TYPE),
                yRot = entity.method_36454(),
                yRotO = entity.field_5982,
                yBodyRot = entity.field_6283,
                yBodyRotO = entity.field_6220,
                yHeadRot = entity.field_6241,
                yHeadRotO = entity.field_6259,
                spawnDirection = entity.method_5841().method_12789(PokemonEntity.SPAWN_DIRECTION),
                xRot = entity.method_36455(),
                xRotO = entity.field_6004
            )
        }
    }

    /**
     * Built once per AIR claim. The last three fields are filled on the first lift frame.
     */
    private data class AirApproachPlan(
        val mountPose: PoseType,
        val flyBbHeight: Float,
        val mountBbHeight: Float,
        val initialRelativeOffset: class_243,
        val catchOffset: class_243,
        var landingOffset: class_243? = null,
        var landingOffsetStartFrame: Int? = null,
        var landingOffsetResolved: Boolean = false
    )

    /**
     * Holds the state of one approach, shared by start, tick, hasCompleted and release. The token
     * is compared by identity with the session's chase token.
     */
    private data class HomingClaim(
        val playerUuid: UUID,
        val requestId: Long,
        val targetEntityUuid: UUID,
        val token: Any,
        val entity: PokemonEntity,
        val startedAtTick: Long,
        val startPosition: class_243,
        val snapshot: EntityControlSnapshot,
        val trajectoryStyle: RidingStyle,
        var continuousYaw: Float,
        var airPlan: AirApproachPlan? = null,
        var appliedFrames: Int = 0,
        var lastAppliedTick: Long = startedAtTick,
        var landingPosition: class_243? = null,
        var completed: Boolean = false,
        var released: Boolean = false
    )

    /**
     * Holds the result of validateFacts: either the live Pokémon, entity and style, or the result
     * to fail with.
     */
    private sealed interface HomingFacts {
        data class Valid(
            val pokemon: Pokemon,
            val entity: PokemonEntity,
            val style: RidingStyle
        ) : HomingFacts
        data class Rejected(val result: RidersCallResult) : HomingFacts
    }
}
