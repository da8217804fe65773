package com.solromex.cobblemonriderscall.network

/** Why a call was refused or failed. WRONG_ENVIRONMENT_X: the environment is X, and that does not suit. */
enum class RidersCallResult {
    /**
     * Sent by ordinal: keep this order.
     */
    ENTITY_UNAVAILABLE,
    GENERIC_FAILURE,
    NO_SPAWN_POSITION,
    NOT_RIDEABLE,
    PLAYER_UNAVAILABLE,
    NOT_OWNED,
    /**
     * Looked up by RidingStyle name in the validator.
     */
    WRONG_ENVIRONMENT_LAND,
    WRONG_ENVIRONMENT_AIR,
    WRONG_ENVIRONMENT_LIQUID
}
