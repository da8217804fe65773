// Stand-in for Minecraft's custom payloads, stream codecs and byte buffer (intermediary names): not
// the real host. The buffer really holds the bytes that a codec writes.
package net.minecraft

import java.nio.ByteBuffer

interface class_8710 {
    fun method_56479(): class_9154<out class_8710>

    data class class_9154<T : class_8710>(val id: class_2960)
}

interface class_9139<B, V> {
    fun encode(buf: B, value: V)
    fun decode(buf: B): V

    companion object {
        fun <B, V> method_56438(writer: (V, B) -> Unit, reader: (B) -> V) = object : class_9139<B, V> {
            override fun encode(buf: B, value: V) = writer(value, buf)
            override fun decode(buf: B) = reader(buf)
        }
    }
}

class class_2540 {
    /**
     * Fixed at 1024 bytes, so larger writes overflow; Minecraft's buffer grows as needed.
     */
    private val bytes = ByteBuffer.allocate(1024)
    private var readerIndex = 0

    fun writeLong(value: Long) { bytes.putLong(value) }
    fun writeInt(value: Int) { bytes.putInt(value) }
    fun writeDouble(value: Double) { bytes.putDouble(value) }
    fun writeFloat(value: Float) { bytes.putFloat(value) }
    fun readLong() = bytes.getLong(readerIndex).also { readerIndex += 8 }
    fun readInt() = bytes.getInt(readerIndex).also { readerIndex += 4 }
    fun readDouble() = bytes.getDouble(readerIndex).also { readerIndex += 8 }
    fun readFloat() = bytes.getFloat(readerIndex).also { readerIndex += 4 }
}
