/*
 * Checks whether a Pokémon's riding controller can take a rider in the given style: Waiting while
 * the controller or its context is absent, otherwise Rejected or Ready.
 */
package com.solromex.cobblemonriderscall.call

import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

enum class MountContextReadiness { Waiting, Ready, Rejected }

internal object MountContextGate {
    fun check(entity: PokemonEntity, style: RidingStyle): MountContextReadiness {
        val controller = entity.ridingController ?: return MountContextReadiness.Waiting
        val context = controller.context ?: return MountContextReadiness.Waiting
        // Rejected when the context rides another style, has no behaviour, or every seat is taken.
        if (context.style != style ||
            controller.behaviour == null ||
            entity.method_5685().size >= entity.seats.size
        ) {
            // The seat count acts as a cap: with one seat and one passenger, 1 >= 1 lands here,
            // and an entity with no seats lands here as soon as it has a context.
            return MountContextReadiness.Rejected
        }
        return MountContextReadiness.Ready
    }
}
