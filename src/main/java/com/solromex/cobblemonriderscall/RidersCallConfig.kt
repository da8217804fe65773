package com.solromex.cobblemonriderscall

/** The mod's settings. Below the player, this far down, a solid block counts as ground for a call. */
data class RidersCallConfig(val airSupportScanDistance: Double = 3.0)
