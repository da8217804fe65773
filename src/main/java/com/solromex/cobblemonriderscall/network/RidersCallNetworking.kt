/*
 * Declares the three payloads of a call and their byte layouts: the client's request, the position
 * of the approaching Pokémon after each frame, and the result code. register must run before
 * anything is sent or received. Each codec's writer and reader must keep the same field order,
 * since nothing else marks where one field ends and the next begins.
 */
package com.solromex.cobblemonriderscall.network

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9139

object RidersCallNetworking {
    /**
     * Namespace of all three payload ids; both sides must agree on it for the payloads to match.
     */
    const val MOD_ID = "cobblemonriderscall"

    /** C2S: the client asks for the rideable Pokémon in one party slot. */
    data class RideCallRequestPayload(val requestId: Long, val slot: Int) : class_8710 {
        override fun method_56479() = TYPE

        companion object {
            val TYPE = class_8710.class_9154<RideCallRequestPayload>(
                class_2960.method_60655(MOD_ID, "ride_call_request")
            )
            /**
             * Layout: an 8-byte request id, then a 4-byte slot. The slot arrives unchecked; begin
             * refuses a slot without a Pokémon as NOT_OWNED.
             */
            val CODEC = class_9139.method_56438<class_2540, RideCallRequestPayload>(
                { payload, buf ->
                    buf.writeLong(payload.requestId)
                    buf.writeInt(payload.slot)
                },
                { buf -> RideCallRequestPayload(buf.readLong(), buf.readInt()) }
            )
        }
    }

    /** S2C: where the called Pokémon stands after one approach frame. */
    data class ApproachFramePayload(
        val requestId: Long,
        val entityId: Int,
        val x: Double,
        val y: Double,
        val z: Double,
        val yaw: Float
    ) : class_8710 {
        override fun method_56479() = TYPE

        companion object {
            val TYPE = class_8710.class_9154<ApproachFramePayload>(
                class_2960.method_60655(MOD_ID, "approach_frame")
            )
            /**
             * Layout: a long id, an int entity id, three doubles in x, y, z order and a float yaw,
             * which makes 8 + 4 + 24 + 4 = 40 bytes per frame.
             */
            val CODEC = class_9139.method_56438<class_2540, ApproachFramePayload>(
                { payload, buf ->
                    buf.writeLong(payload.requestId)
                    buf.writeInt(payload.entityId)
                    buf.writeDouble(payload.x)
                    buf.writeDouble(payload.y)
                    buf.writeDouble(payload.z)
                    buf.writeFloat(payload.yaw)
                },
                { buf ->
                    ApproachFramePayload(
                        buf.readLong(),
                        buf.readInt(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readFloat()
                    )
                }
            )
        }
    }

    /** S2C: why a call was refused or failed. */
    data class RideCallResultPayload(val requestId: Long, val result: RidersCallResult) : class_8710 {
        override fun method_56479() = TYPE

        companion object {
            val TYPE = class_8710.class_9154<RideCallResultPayload>(
                class_2960.method_60655(MOD_ID, "ride_call_result")
            )
            val CODEC = class_9139.method_56438<class_2540, RideCallResultPayload>(
                { payload, buf ->
                    buf.writeLong(payload.requestId)
                    // The result travels as its ordinal, so both sides need the same entry order
                    // in RidersCallResult; an ordinal outside the entries makes the reader throw.
                    buf.writeInt(payload.result.ordinal)
                },
                { buf -> RideCallResultPayload(buf.readLong(), RidersCallResult.entries[buf.readInt()]) }
            )
        }
    }

    /**
     * Only the request goes client-to-server; the other two payloads go server-to-client.
     */
    fun register() {
        PayloadTypeRegistry.playC2S().register(RideCallRequestPayload.TYPE, RideCallRequestPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(ApproachFramePayload.TYPE, ApproachFramePayload.CODEC)
        PayloadTypeRegistry.playS2C().register(RideCallResultPayload.TYPE, RideCallResultPayload.CODEC)
    }

    /**
     * Reads position and yaw at call time, so the frame shows wherever the entity stands when this
     * is called.
     */
    fun sendApproachFrame(player: class_3222, requestId: Long, entity: PokemonEntity) {
        val position = entity.method_19538()
        ServerPlayNetworking.send(
            player,
            ApproachFramePayload(
                requestId,
                entity.method_5628(),
                position.field_1352,
                position.field_1351,
                position.field_1350,
                entity.method_36454()
            )
        )
    }

    /**
     * Every refusal and failure, from request and from fail, goes out through here with the
     * request id the client sent.
     */
    fun sendResult(player: class_3222, requestId: Long, result: RidersCallResult) {
        ServerPlayNetworking.send(player, RideCallResultPayload(requestId, result))
    }
}
