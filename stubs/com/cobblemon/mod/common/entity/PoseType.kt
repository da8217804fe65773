// Stand-in for Cobblemon's poses: not the real Cobblemon.
package com.cobblemon.mod.common.entity

enum class PoseType { STAND, WALK, SWIM, FLY, HOVER }
