package com.meltanor.mixin;

import com.meltanor.FpvConfig;
import com.meltanor.entity.DroneEntity;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends drone entity server-side tracking range so remote watchers keep
 * receiving drone updates at distance.
 *
 * Raises the effective tracking range of drones to the configured observer
 * range. For non-drone entities the original value is preserved exactly.
 *
 *   - {@code f_140472_} : the tracked {@code Entity} on {@code ChunkMap.TrackedEntity}
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public class DroneTrackingRangeMixin {

    @Shadow @Final Entity f_140472_;

    @Inject(
            method = "getEffectiveRange",
            at = @At("RETURN"),
            cancellable = true
    )
    private void meltanor$liftRangeForDrones(CallbackInfoReturnable<Integer> cir) {
        // For non-drone entities the original return value is left exactly as computed.
        if (!(f_140472_ instanceof DroneEntity)) return;

        // The config is read on every call, so a changed observer range applies without
        // restarting.
        int targetBlocks = FpvConfig.getDroneObserverRange();
        int original = cir.getReturnValueI();

        // Only ever raise the range; a higher existing range is kept.
        if (original < targetBlocks) {
            // For example, an original of 80 with a configured 256 returns 256, while an original
            // of 300 stays 300.
            cir.setReturnValue(targetBlocks);
        }
    }
}
