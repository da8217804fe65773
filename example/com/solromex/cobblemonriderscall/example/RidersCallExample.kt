// The host's part, played on the stand-ins in stubs/: a server with one level (a floor, room above),
// and a player whose party holds a land rider in slot 0, a flyer in slot 1 and a swimmer in slot 2.
// Arguments: land, air or liquid (the player stands on the floor, hangs 16 blocks above it, or swims
// in water, which the stand-in's in-water flag stands for), then the party slot to call.
package com.solromex.cobblemonriderscall.example

import com.cobblemon.mod.common.api.riding.RidingBehaviour
import com.cobblemon.mod.common.api.riding.RidingBehaviourSettings
import com.cobblemon.mod.common.api.riding.RidingBehaviours
import com.cobblemon.mod.common.api.riding.RidingProperties
import com.cobblemon.mod.common.api.riding.Seat
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.party
import com.solromex.cobblemonriderscall.RidersCallMod
import com.solromex.cobblemonriderscall.network.RidersCallNetworking.ApproachFramePayload
import com.solromex.cobblemonriderscall.network.RidersCallNetworking.RideCallRequestPayload
import com.solromex.cobblemonriderscall.network.RidersCallNetworking.RideCallResultPayload
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_5321
import net.minecraft.server.MinecraftServer

/**
 * Floor top at y = 64. A land player stands on it, and an air player's feet are 16 blocks above it
 * at y = 80.
 */
fun host(environment: String): class_3222 {
    val server = MinecraftServer()
    val level = class_3218(server, class_5321(class_2960.method_60655("minecraft", "overworld")))
    // A 33 by 33 floor of solid blocks at y = 63, so its top face is at y = 64.
    for (x in -16..16) for (z in -16..16) level.solidBlocks += class_2338(x, 63, z)
    val player = class_3222(level)
    // At 80 the nearest solid block is 16 below, beyond the 3-block support scan, so the call
    // counts as AIR.
    player.position = class_243(0.5, if (environment == "air") 80.0 else 64.0, 0.5)
    player.onGround = environment == "land"
    player.inWater = environment == "liquid"
    level.method_8649(player)
    server.method_3760().players += player
    // The order of adding sets the slots: 0 land, 1 air, 2 liquid.
    player.party().add(rider(RidingBehaviours.LAND, PoseType.WALK))
    player.party().add(rider(RidingBehaviours.AIR, PoseType.FLY, PoseType.HOVER))
    player.party().add(rider(RidingBehaviours.LIQUID, PoseType.SWIM))
    return player
}

/**
 * Every pose gets the same seat offset, 1.2 above the feet, which the air test's landing height
 * relies on.
 */
private fun rider(behaviour: RidingBehaviour, vararg poses: PoseType) = Pokemon(
    RidingProperties(
        mapOf(behaviour.style to RidingBehaviourSettings(behaviour.key)),
        listOf(Seat(poses.associateWith { class_243(0.0, 1.2, 0.0) }))
    )
)

fun main(args: Array<String>) {
    val player = host(args.getOrElse(0) { "land" })
    val server = player.method_5682()!!
    RidersCallMod().onInitialize()
    ServerPlayNetworking.receiveFromClient(player, RideCallRequestPayload(1L, args.getOrElse(1) { "0" }.toInt()))
    // Stops on mounting, on any result payload (refusal or failure), or after 100 server ticks at
    // most.
    while (player.method_5854() == null && player.receivedPayloads.none { it is RideCallResultPayload } &&
        server.method_3780() < 100
    ) {
        server.tick()
    }
    player.receivedPayloads.filterIsInstance<ApproachFramePayload>().forEach(::println)
    val mount = player.method_5854()
    println(
        if (mount != null) "Riding the Pokémon (entity ${mount.method_5628()})."
        else "Refused: ${player.receivedPayloads.filterIsInstance<RideCallResultPayload>().firstOrNull()?.result}"
    )
}
