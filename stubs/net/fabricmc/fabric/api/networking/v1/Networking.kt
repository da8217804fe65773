// Stand-in for Fabric API's play networking: not the real Fabric API. A payload crosses the
// connection through its registered codec (encoded, then decoded): a payload sent to a player is
// kept, as the client decoded it, in that player's receivedPayloads, and a client's payload that the
// host delivers reaches the receiver registered for its type.
package net.fabricmc.fabric.api.networking.v1

import net.minecraft.class_2540
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9139

class PayloadTypeRegistry private constructor() {
    private val codecs = mutableMapOf<class_8710.class_9154<*>, class_9139<class_2540, *>>()

    fun <T : class_8710> register(type: class_8710.class_9154<T>, codec: class_9139<class_2540, T>) {
        codecs[type] = codec
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <T : class_8710> transfer(payload: T): T {
        val codec = codecs[payload.method_56479()] as? class_9139<class_2540, T>
            ?: error("No codec registered for ${payload.method_56479()}")
        val buf = class_2540()
        codec.encode(buf, payload)
        return codec.decode(buf)
    }

    companion object {
        private val c2s = PayloadTypeRegistry()
        private val s2c = PayloadTypeRegistry()

        fun playC2S() = c2s
        fun playS2C() = s2c
    }
}

object ServerPlayNetworking {
    private val receivers = mutableMapOf<class_8710.class_9154<*>, PlayPayloadHandler<*>>()

    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>) {
        // Replaces an earlier receiver for the type, where Fabric keeps the first and returns
        // false.
        receivers[type] = handler
    }

    fun send(player: class_3222, payload: class_8710) {
        player.receivedPayloads += PayloadTypeRegistry.playS2C().transfer(payload)
    }

    // The host's part: a payload that the player's client sent.
    @Suppress("UNCHECKED_CAST")
    fun receiveFromClient(player: class_3222, payload: class_8710) {
        val handler = receivers[payload.method_56479()] as PlayPayloadHandler<class_8710>
        handler.receive(PayloadTypeRegistry.playC2S().transfer(payload), Context(player))
    }

    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    class Context(private val player: class_3222) {
        fun player() = player
    }
}
