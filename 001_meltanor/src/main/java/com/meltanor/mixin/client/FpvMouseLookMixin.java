package com.meltanor.mixin.client;

import com.meltanor.client.fpv.FPVClient;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hands mouse movement to {@link FPVClient} while in FPV, so the mouse steers the drone and
 * the player's own view stays still.
 */
@Mixin(MouseHandler.class)
public abstract class FpvMouseLookMixin {

    /**
     * Replaces the player's turn by the mouse: the movement goes to FPV control first, and the
     * player turns only when FPV did not consume it.
     */
    @Redirect(method = "turnPlayer", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void meltanor$steerDroneWithMouse(LocalPlayer player, double dx, double dy) {
        if (!FPVClient.consumeMouseDelta(dx, dy)) {
            player.turn(dx, dy);
        }
    }
}
