// Stand-in for Minecraft's entities (intermediary names): not the real host. Flags such as in-water
// and on-ground are plain values that the host sets; move translates, as it does with noPhysics on.
package net.minecraft

import java.util.UUID
import net.minecraft.server.MinecraftServer

open class class_1297(var level: class_1937, private val width: Float, private val height: Float) {
    private val uuid = UUID.randomUUID()
    private val id = ++lastId
    private val entityData = class_2945()
    private val passengers = mutableListOf<class_1297>()
    private var vehicle: class_1297? = null
    private var deltaMovement = class_243.field_1353
    private var noGravity = false
    private var yRot = 0f
    private var xRot = 0f
    var position = class_243.field_1353
    var onGround = false
    var inWater = false
    var underWater = false
    var inLava = false
    var removed = false
    var field_6017 = 0f
    var field_5960 = false
    var field_5982 = 0f
    var field_6004 = 0f

    fun method_5667(): UUID = uuid
    fun method_5628() = id
    fun method_37908() = level
    fun method_5682(): MinecraftServer? = (level as? class_3218)?.server
    fun method_19538() = position
    fun method_18798() = deltaMovement
    fun method_18799(motion: class_243) { deltaMovement = motion }
    fun method_5784(type: class_1313, offset: class_243) { position = position.method_1019(offset) }
    fun method_17682() = height
    fun method_5829() = class_238(
        position.field_1352 - width / 2, position.field_1351, position.field_1350 - width / 2,
        position.field_1352 + width / 2, position.field_1351 + height, position.field_1350 + width / 2
    )
    fun method_5740() = noGravity
    fun method_5875(value: Boolean) { noGravity = value }
    fun method_24828() = onGround
    fun method_24830(value: Boolean) { onGround = value }
    fun method_5799() = inWater
    fun method_5869() = underWater
    fun method_5771() = inLava
    /**
     * Alive only means not removed here, unlike Minecraft, where a living entity must also have
     * health above zero.
     */
    fun method_5805() = !removed
    fun method_31481() = removed
    fun method_36454() = yRot
    fun method_36456(value: Float) { yRot = value }
    fun method_36455() = xRot
    fun method_36457(value: Float) { xRot = value }
    fun method_5841() = entityData
    fun method_5685(): List<class_1297> = passengers
    fun method_5854() = vehicle
    /**
     * Gives the first passenger whoever it is, unlike Minecraft's Entity, which gives null unless
     * a subclass such as Mob picks a controller.
     */
    fun method_5642() = passengers.firstOrNull()

    /**
     * Refuses a rider that already has a vehicle, unlike Minecraft, which dismounts it from the
     * old vehicle first and also asks whether the new vehicle can take a passenger.
     */
    fun method_5804(vehicle: class_1297): Boolean {
        if (vehicle === this || this.vehicle != null) return false
        this.vehicle = vehicle
        vehicle.passengers += this
        return true
    }

    private companion object {
        var lastId = 0
    }
}

open class class_1309(level: class_1937, width: Float, height: Float) : class_1297(level, width, height) {
    private val brain = class_4095()
    var field_6283 = 0f
    var field_6220 = 0f
    var field_6241 = 0f
    var field_6259 = 0f

    fun method_18868() = brain
}

open class class_1308(level: class_1937, width: Float, height: Float) : class_1309(level, width, height) {
    private var noAi = false
    protected open val moveControl = class_1335()

    fun method_5987() = noAi
    fun method_5977(value: Boolean) { noAi = value }
    fun method_5962() = moveControl
}

class class_3222(level: class_3218) : class_1309(level, 0.6f, 1.8f) {
    var spectator = false
    // The client's side: each payload that the server sent this player, as the client decoded it.
    val receivedPayloads = mutableListOf<class_8710>()

    fun method_14208() = spectator
    fun method_51469() = level as class_3218
}

enum class class_1313 { field_6308 }

class class_2940<T>(val initial: T)

class class_2945 {
    private val values = mutableMapOf<class_2940<*>, Any?>()

    /**
     * A key that was never set gives its initial value in this stub, unlike Minecraft, which
     * throws for a data item the entity did not define.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> method_12789(key: class_2940<T>): T = values.getOrDefault(key, key.initial) as T
    fun <T> method_12778(key: class_2940<T>, value: T) { values[key] = value }
}

class class_4140 {
    companion object {
        val field_18446 = class_4140()
        val field_18445 = class_4140()
        val field_18449 = class_4140()
        val field_19293 = class_4140()
    }
}

class class_4095 {
    val memories = mutableMapOf<class_4140, Any>()

    fun method_18875(type: class_4140) { memories.remove(type) }
}

open class class_1335 {
    var moving = false
}

// Nothing paths in the stand-in, so stopping the navigation has nothing to clear.
class class_1408 {
    fun method_6340() = Unit
}
