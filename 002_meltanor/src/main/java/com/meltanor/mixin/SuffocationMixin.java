package com.meltanor.mixin;

import com.meltanor.FPVMod;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents the player from suffocating while piloting a drone
 * by reporting that they are not inside a wall.
 */
@Mixin(LivingEntity.class)
public class SuffocationMixin {

    /**
     * This only forces false for players with an active drone. Other entities, and players who are
     * not piloting, keep the vanilla wall check.
     */
    @Inject(method = "isInWall", at = @At("HEAD"), cancellable = true)
    private void meltanor$preventSuffocation(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;

        // Only apply to players
        if (entity instanceof Player player) {
            if (FPVMod.getActiveDroneId(player.m_20148_()).isPresent()) {
                cir.setReturnValue(false);
            }
        }
    }
}
