/*
 * A session's phases; it starts in ACQUIRED and changes only through RideCallSession.transition.
 */
package com.solromex.cobblemonriderscall.call

enum class RideCallPhase { ACQUIRED, CHASING, MOUNTING }
