package com.meltanor.mixin;

import com.meltanor.FPVClientMod;
import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * MinecraftMixin - FPV pause, key handling and player position sync.
 */
@Mixin(Minecraft.class)
public class MinecraftMixin {
    
    /**
     * Prevent game pause while in FPV mode
     */
    @Inject(method = "isPaused", at = @At("HEAD"), cancellable = true)
    private void meltanor$preventPauseInFpv(CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = (Minecraft) (Object) this;
        // Only the armed state forces false. Otherwise vanilla's own pause logic decides, even
        // with an active drone.
        if (mc.f_91074_ != null && FPVMod.isArmed(mc.f_91074_.m_20148_())) {
            cir.setReturnValue(false);
        }
    }
    
    /**
     * Drain queued clicks of the locked key mappings while piloting a drone,
     * so vanilla keybind handling does not act on them.
     */
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void meltanor$drainFpvLockedKeys(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        if (mc.f_91074_ == null) return;
        // Keys are drained only while a drone is active, not merely while armed.
        if (FPVMod.getActiveDroneId(mc.f_91074_.m_20148_()).isEmpty()) return;

        Options opts = mc.f_91066_;
        // Each call consumes one queued click, so looping until false drains every press made
        // since the last tick.
        while (opts.f_92094_.m_90859_()) {}
        while (opts.f_92093_.m_90859_());
        // Every mapping in f_92056_ is drained, not only the first.
        for (KeyMapping km : opts.f_92056_) {
            while (km.m_90859_()) {}
        }
        while (opts.f_92097_.m_90859_()) {}
    }
    
    // Before ClientLevel.animateTick in tick(): move the local player to the
    // active drone's position while piloting.
    @Inject(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/multiplayer/ClientLevel;animateTick(III)V"))
    private void meltanor$syncPlayerToDroneBeforeAnimateTick(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        if (mc.f_91074_ == null) return;
        
        UUID playerId = mc.f_91074_.m_20148_();
        Optional<UUID> activeDroneId = FPVMod.getActiveDroneId(playerId);
        if (activeDroneId.isEmpty()) return;
        
        // Both the active id and a client-side drone entity are required. If the entity is
        // missing, the player is not moved.
        Optional<DroneEntity> droneOpt = FPVClientMod.getActiveDrone(playerId);
        if (droneOpt.isEmpty()) return;
        
        DroneEntity drone = droneOpt.get();
        // This runs just before the animateTick call in the same tick, so that call already sees
        // the drone's coordinates.
        mc.f_91074_.m_6034_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_());
    }
}
