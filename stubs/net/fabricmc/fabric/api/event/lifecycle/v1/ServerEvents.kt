// Stand-in for Fabric API's server tick and lifecycle events: not the real Fabric API.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer

object ServerTickEvents {
    val END_SERVER_TICK = Event<EndTick> { listeners ->
        EndTick { server -> listeners.forEach { it.onEndTick(server) } }
    }

    fun interface EndTick {
        fun onEndTick(server: MinecraftServer)
    }
}

object ServerLifecycleEvents {
    val SERVER_STOPPING = Event<ServerStopping> { listeners ->
        ServerStopping { server -> listeners.forEach { it.onServerStopping(server) } }
    }

    fun interface ServerStopping {
        fun onServerStopping(server: MinecraftServer)
    }
}
