// Stand-in for Minecraft's levels, world border, keys and player list (intermediary names): not the
// real host. Solid blocks are a set of block positions; build height, world border and loaded
// chunks are plain values that the host sets.
package net.minecraft

import java.util.UUID
import kotlin.math.abs
import net.minecraft.server.MinecraftServer

open class class_1937(private val dimension: class_5321<class_1937>) {
    private val border = class_2784()
    private val entitiesById = mutableMapOf<Int, class_1297>()
    protected val entitiesByUuid = mutableMapOf<UUID, class_1297>()
    val solidBlocks = mutableSetOf<class_2338>()
    var minBuildHeight = -64
    var maxBuildHeight = 320
    var loadedChunkRadius = 8

    fun method_27983() = dimension
    fun method_31607() = minBuildHeight
    fun method_31600() = maxBuildHeight
    fun method_8621() = border
    fun method_8393(chunkX: Int, chunkZ: Int) = abs(chunkX) <= loadedChunkRadius && abs(chunkZ) <= loadedChunkRadius
    fun method_8469(id: Int) = entitiesById[id]
    /**
     * Ignores the entity, other entities and the border, and tests only full solid cubes, unlike
     * Minecraft's collision check.
     */
    fun method_52569(entity: class_1297?, box: class_238) = box.blocks().none { it in solidBlocks }

    fun method_8649(entity: class_1297): Boolean {
        entitiesById[entity.method_5628()] = entity
        entitiesByUuid[entity.method_5667()] = entity
        return true
    }
}

class class_3218(val server: MinecraftServer, dimension: class_5321<class_1937>) : class_1937(dimension) {
    fun method_14190(uuid: UUID) = entitiesByUuid[uuid]
}

class class_2784 {
    var size = 6.0E7

    fun method_11966(box: class_238) = box.field_1323 >= -size / 2 && box.field_1320 <= size / 2 &&
        box.field_1321 >= -size / 2 && box.field_1324 <= size / 2
}

class class_5321<T>(val location: class_2960)

data class class_2960(val namespace: String, val path: String) {
    companion object {
        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

class class_3324 {
    val players = mutableListOf<class_3222>()

    fun method_14602(uuid: UUID) = players.firstOrNull { it.method_5667() == uuid }
}
