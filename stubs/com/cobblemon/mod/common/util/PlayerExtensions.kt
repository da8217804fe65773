// Stand-in for Cobblemon's player helpers: not the real Cobblemon. Each player has one party.
package com.cobblemon.mod.common.util

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
import java.util.UUID
import net.minecraft.class_3222

private val parties = mutableMapOf<UUID, PlayerPartyStore>()

fun class_3222.party() = parties.getOrPut(method_5667()) { PlayerPartyStore(method_5667()) }
