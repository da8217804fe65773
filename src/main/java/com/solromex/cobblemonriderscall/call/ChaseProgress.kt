/*
 * Result of one chase step: continue, mount now, or end the call with the given result.
 */
package com.solromex.cobblemonriderscall.call

import com.solromex.cobblemonriderscall.network.RidersCallResult

sealed interface ChaseProgress {
    data object Active : ChaseProgress
    data object ReadyToMount : ChaseProgress
    data class Failed(val result: RidersCallResult) : ChaseProgress
}
