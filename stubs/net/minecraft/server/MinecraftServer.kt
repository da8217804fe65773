// Stand-in for Minecraft's server: not the real host. The host calls tick() once a server tick and
// stop() when the server shuts down; each fires the matching Fabric event.
package net.minecraft.server

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_3324

class MinecraftServer {
    private val playerList = class_3324()
    private var tickCount = 0

    fun method_3760() = playerList
    fun method_3780() = tickCount

    fun tick() {
        tickCount++
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this)
    }

    fun stop() = ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this)
}
