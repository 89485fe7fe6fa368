/*
 * Cancels experience-orb pickup at the start of playerTouch whenever FPVMod reports an active
 * drone for the touching player's UUID, so the orb stays in the world.
 */
package com.meltanor.mixin;

import com.meltanor.FPVMod;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents the player from picking up experience orbs while piloting a drone.
 */
@Mixin(ExperienceOrb.class)
public class XpOrbPickupMixin {

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void meltanor$blockXpPickup(Player player, CallbackInfo ci) {
        if (FPVMod.getActiveDroneId(player.m_20148_()).isPresent()) {
            // Cancelling at HEAD skips the entire original method body.
            ci.cancel();
        }
    }
}
