/*
 * Connects the call feature to the server: registers the three payload codecs, hands each incoming
 * call request with its player, id and slot to RideCallSessionManager, advances every session at
 * the end of each server tick, and drops all sessions and claims when the server stops.
 */
package com.solromex.cobblemonriderscall

import com.solromex.cobblemonriderscall.call.RideCallSessionManager
import com.solromex.cobblemonriderscall.network.RidersCallNetworking
import com.solromex.cobblemonriderscall.network.RidersCallNetworking.RideCallRequestPayload
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking

class RidersCallMod : ModInitializer {
    /**
     * One default config, shared by every call this instance starts.
     */
    private val config = RidersCallConfig()

    override fun onInitialize() {
        RidersCallNetworking.register()
        ServerPlayNetworking.registerGlobalReceiver(RideCallRequestPayload.TYPE) { payload, context ->
            RideCallSessionManager.request(context.player(), payload.requestId, payload.slot, config)
        }
        ServerTickEvents.END_SERVER_TICK.register { server -> RideCallSessionManager.tick(server) }
        ServerLifecycleEvents.SERVER_STOPPING.register { RideCallSessionManager.clear() }
    }
}
