/*
 * While FPVMod reports an active drone for a player's UUID, this replaces the player's hitbox and
 * standing eye height with fixed drone values by cancelling the vanilla getters at their head;
 * otherwise vanilla computes them as usual. Both getters recheck the drone lookup on every call
 * and keep no flag of their own.
 */
package com.meltanor.mixin;

import com.meltanor.FPVMod;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public class PlayerDimensionsMixin {

    /**
     * One shared instance, 0.45 wide and 0.25 tall, built once for the class.
     */
    @Unique
    private static final EntityDimensions meltanor$DRONE_DIMENSIONS = EntityDimensions.m_20398_(0.45f, 0.25f);

    /**
     * The pose argument is ignored, so sneaking, swimming or sleeping while piloting all yield the
     * same drone box.
     */
    @Inject(method = "getDimensions", at = @At("HEAD"), cancellable = true)
    private void meltanor$getDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // Players flying a drone use the small drone hitbox
        Player player = (Player) (Object) this;
        if (FPVMod.getActiveDroneId(player.m_20148_()).isPresent()) {
            cir.setReturnValue(meltanor$DRONE_DIMENSIONS);
        }
    }

    @Inject(method = "getStandingEyeHeight", at = @At("HEAD"), cancellable = true)
    private void meltanor$getStandingEyeHeight(Pose pose, EntityDimensions dimensions,
            CallbackInfoReturnable<Float> cir) {
        // 0.21f sits just below the top of the 0.25f drone hitbox
        Player player = (Player) (Object) this;
        if (FPVMod.getActiveDroneId(player.m_20148_()).isPresent()) {
            // Eye height is tied to the drone box, not to the dimensions passed in.
            cir.setReturnValue(0.21f);
        }
    }
}
