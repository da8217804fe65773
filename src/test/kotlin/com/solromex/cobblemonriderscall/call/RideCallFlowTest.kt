/*
 * Drives whole calls through the example host: a request goes in as if from the client, the server
 * is ticked, and the test reads the payloads the player received and what it rides. The mod is
 * initialized once, so the session manager and its claims are shared by all tests, while each test
 * starts a fresh host.
 */
package com.solromex.cobblemonriderscall.call

import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.party
import com.solromex.cobblemonriderscall.RidersCallMod
import com.solromex.cobblemonriderscall.example.host
import com.solromex.cobblemonriderscall.network.RidersCallNetworking.ApproachFramePayload
import com.solromex.cobblemonriderscall.network.RidersCallNetworking.RideCallRequestPayload
import com.solromex.cobblemonriderscall.network.RidersCallNetworking.RideCallResultPayload
import com.solromex.cobblemonriderscall.network.RidersCallResult
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_3222
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class RideCallFlowTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun initialize() = RidersCallMod().onInitialize()
    }

    /**
     * Request id 7 marks every payload of these calls, as the frame assertion checks.
     */
    private fun request(player: class_3222, slot: Int) =
        ServerPlayNetworking.receiveFromClient(player, RideCallRequestPayload(7L, slot))

    /**
     * Each server tick also runs the session manager's tick through the end-of-tick hook the mod
     * registered.
     */
    private fun tick(player: class_3222, times: Int) = repeat(times) { player.method_5682()!!.tick() }

    /**
     * The party Pokémon's entity, present once the call took or sent it out.
     */
    private fun calledEntity(player: class_3222, slot: Int) = player.party().get(slot)!!.entity!!

    private fun frames(player: class_3222) = player.receivedPayloads.filterIsInstance<ApproachFramePayload>()

    private fun results(player: class_3222) =
        player.receivedPayloads.filterIsInstance<RideCallResultPayload>().map { it.result }

    @Test
    fun `a land call ends with the player riding after 16 approach frames, unpushed while chasing`() {
        val player = host("land")
        request(player, 0)
        val entity = calledEntity(player, 0)
        // The claim starts with the request, before any tick.
        assertTrue(CinematicHomingController.blocksPush(entity))
        // Fifteen ticks after the request yield 16 frames, one more than the number of ticks.
        tick(player, 15)
        assertSame(entity, player.method_5854())
        assertSame(player, entity.method_5642())
        assertFalse(CinematicHomingController.blocksPush(entity))
        assertEquals(16, frames(player).size)
        // The last frame sits on the player's feet at (0.5, 64.0, 0.5) with yaw 0.
        assertEquals(ApproachFramePayload(7L, entity.method_5628(), 0.5, 64.0, 0.5, 0f), frames(player).last())
        assertTrue(results(player).isEmpty())
    }

    @Test
    fun `air and liquid calls end with the player riding`() {
        // In the air the flyer lifts until its seat (1.2 above its feet) is at the player's centre
        // (0.9 above the player's feet).
        for ((environment, slot, landingY) in listOf(Triple("air", 1, 79.7), Triple("liquid", 2, 64.0))) {
            val player = host(environment)
            request(player, slot)
            tick(player, 15)
            assertSame(calledEntity(player, slot), player.method_5854(), environment)
            assertEquals(16, frames(player).size, environment)
            assertEquals(landingY, frames(player).last().y, 1.0e-6, environment)
        }
    }

    @Test
    fun `an empty slot and a second call while one runs are refused`() {
        val player = host("land")
        // Slot 3 lies past the three party members, so the call is refused before any session
        // exists.
        request(player, 3)
        assertEquals(listOf(RidersCallResult.NOT_OWNED), results(player))
        request(player, 0)
        // Refused while the slot-0 call runs, and that call still ends with the player riding.
        request(player, 1)
        assertEquals(RidersCallResult.GENERIC_FAILURE, results(player).last())
        tick(player, 15)
        assertSame(calledEntity(player, 0), player.method_5854())
    }

    @Test
    fun `a chase that fails midway reports why and restores the Pokemon on a safe spot`() {
        val player = host("land")
        request(player, 0)
        val entity = calledEntity(player, 0)
        tick(player, 5)
        // Entering water mid-chase fails the call on the next tick with the liquid refusal.
        player.inWater = true
        tick(player, 1)
        assertEquals(listOf(RidersCallResult.WRONG_ENVIRONMENT_LIQUID), results(player))
        assertNull(player.method_5854())
        // Back where it was sent out, three blocks behind the player.
        assertEquals(class_243(0.5, 64.0, -2.5), entity.method_19538())
        // Besides the position, these flags, the STAND pose and blocksPush all read false or
        // default once the call has failed.
        assertFalse(entity.method_5987())
        assertFalse(entity.method_5740())
        assertFalse(entity.field_5960)
        assertEquals(PoseType.STAND, entity.method_5841().method_12789(PokemonEntity.POSE_TYPE))
        assertFalse(CinematicHomingController.blocksPush(entity))
    }

    @Test
    fun `a player boxed in by solid blocks gets NO_SPAWN_POSITION`() {
        val player = host("land")
        // Eight blocks at y 64 and 65 surround the player's own column, which stays open.
        for (x in -1..1) for (y in 64..65) for (z in -1..1) {
            if (x != 0 || z != 0) player.method_37908().solidBlocks += class_2338(x, y, z)
        }
        request(player, 0)
        tick(player, 15)
        // Reported once, even over 15 ticks, since the failed call is removed.
        assertEquals(listOf(RidersCallResult.NO_SPAWN_POSITION), results(player))
        assertNull(player.method_5854())
    }

    @Test
    fun `a server stop releases every claim and drops every call`() {
        val player = host("land")
        request(player, 0)
        val entity = calledEntity(player, 0)
        tick(player, 3)
        // Stopping fires the mod's stopping hook, which clears every claim and session.
        player.method_5682()!!.stop()
        assertFalse(CinematicHomingController.blocksPush(entity))
        assertFalse(entity.method_5987())
        // Accepted again with no result sent, which shows that the old session is gone.
        request(player, 0)
        assertTrue(results(player).isEmpty())
        assertTrue(CinematicHomingController.blocksPush(entity))
        // The second stop leaves no claim or session behind for later tests that share the
        // manager.
        player.method_5682()!!.stop()
    }
}
