/*
 * Cancels class_1297.method_5697 at its head for any PokemonEntity that
 * CinematicHomingController.blocksPush reports, so while that holds the method does nothing for
 * it; every other call runs unchanged.
 */
package com.solromex.cobblemonriderscall.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.solromex.cobblemonriderscall.call.CinematicHomingController;
import net.minecraft.class_1297;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A Pokémon under an active claim is not pushed off its scripted path. */
@Mixin(class_1297.class)
public abstract class EntityPushMixin {
    @Inject(method = "method_5697", at = @At("HEAD"), cancellable = true)
    private void cobblemonriderscall$blockClaimedPush(class_1297 other, CallbackInfo ci) {
        // Casting to Object lets the instanceof test compile, since the mixin class itself is no
        // PokemonEntity.
        if ((Object) this instanceof PokemonEntity pokemon && CinematicHomingController.blocksPush(pokemon)) {
            ci.cancel();
        }
    }
}
