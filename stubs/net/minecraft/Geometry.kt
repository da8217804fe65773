// Stand-in for Minecraft's vector, box, block position and math helpers (intermediary names):
// not the real host. The maths is the real maths.
package net.minecraft

import kotlin.math.ceil
import kotlin.math.floor

data class class_243(val field_1352: Double, val field_1351: Double, val field_1350: Double) {
    fun method_1027() = field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350
    fun method_1025(other: class_243) = method_1020(other).method_1027()
    fun method_1020(other: class_243) = method_1023(other.field_1352, other.field_1351, other.field_1350)
    fun method_1019(other: class_243) = method_1031(other.field_1352, other.field_1351, other.field_1350)
    fun method_1021(factor: Double) = class_243(field_1352 * factor, field_1351 * factor, field_1350 * factor)
    fun method_1031(x: Double, y: Double, z: Double) = class_243(field_1352 + x, field_1351 + y, field_1350 + z)
    fun method_1023(x: Double, y: Double, z: Double) = method_1031(-x, -y, -z)
    fun method_35590(to: class_243, delta: Double) = method_1019(to.method_1020(this).method_1021(delta))

    companion object {
        val field_1353 = class_243(0.0, 0.0, 0.0)
    }
}

/**
 * The corners are kept as given here, unlike Minecraft's box constructor, which sorts each axis so
 * that the min fields never exceed the max fields.
 */
data class class_238(
    val field_1323: Double,
    val field_1322: Double,
    val field_1321: Double,
    val field_1320: Double,
    val field_1325: Double,
    val field_1324: Double
) {
    fun method_997(offset: class_243) = class_238(
        field_1323 + offset.field_1352, field_1322 + offset.field_1351, field_1321 + offset.field_1350,
        field_1320 + offset.field_1352, field_1325 + offset.field_1351, field_1324 + offset.field_1350
    )

    fun method_1012(x: Double, y: Double, z: Double) = class_238(
        field_1323 + minOf(x, 0.0), field_1322 + minOf(y, 0.0), field_1321 + minOf(z, 0.0),
        field_1320 + maxOf(x, 0.0), field_1325 + maxOf(y, 0.0), field_1324 + maxOf(z, 0.0)
    )

    // The block positions whose unit cubes overlap this box.
    fun blocks(): Sequence<class_2338> = sequence {
        for (x in floor(field_1323).toInt() until ceil(field_1320).toInt())
            for (y in floor(field_1322).toInt() until ceil(field_1325).toInt())
                for (z in floor(field_1321).toInt() until ceil(field_1324).toInt()) yield(class_2338(x, y, z))
    }
}

data class class_2338(val x: Int, val y: Int, val z: Int)

object class_3532 {
    fun method_15357(value: Double) = floor(value).toInt()

    fun method_15393(degrees: Float): Float {
        var wrapped = degrees % 360.0f
        if (wrapped >= 180.0f) wrapped -= 360.0f
        if (wrapped < -180.0f) wrapped += 360.0f
        return wrapped
    }

    fun method_15388(current: Float, target: Float, maxDelta: Float): Float =
        current + method_15393(target - current).coerceIn(-maxDelta, maxDelta)
}

object class_4076 {
    fun method_18675(blockCoord: Int) = blockCoord shr 4
}
