package com.meltanor.mixin;

import com.meltanor.FPVMod;
import com.meltanor.client.FpvPlayerTracker;
import com.meltanor.client.thermal.ThermalState;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.render.FrameCounter;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses shadow rendering and rendering for drone/player entities in FPV.
 * 
 * Applied when:
 * 1. A player is in FPV (player is not rendered)
 * 2. The local player's active drone is rendered (its shadow is suppressed)
 * 3. The local player's guarded drone is rendered more than once per frame
 * 4. Thermal view is active (all entity shadows are suppressed)
 */
@Mixin(EntityRenderDispatcher.class)
public class EntityRenderDispatcherMixin {
    
    @Shadow
    private boolean f_114368_; // renderShadow
    
    /**
     * This holds the shadow flag between the HEAD and RETURN injections of a single render call.
     */
    @Unique
    private boolean meltanor$savedShadowFlag;
    
    /**
     * Per-frame guard to prevent duplicate DroneEntity rendering
     * when render() is called more than once for the same drone in a frame.
     */
    @Unique
    private long meltanor$lastDroneRenderFrame = -1L;
    @Unique
    private UUID meltanor$lastDroneRenderId = null;
    
    @Inject(
        method = "render",
        at = @At("HEAD"),
        cancellable = true
    )
    private <E extends Entity> void meltanor$beforeRender(E entity, double x, double y, double z, 
                                                          float rotationYaw, float partialTicks, 
                                                          PoseStack poseStack, MultiBufferSource buffer, 
                                                          int packedLight, CallbackInfo ci) {
        // Save current shadow flag so we can restore it at RETURN
        meltanor$savedShadowFlag = f_114368_;

        // If thermal view is active, suppress ALL vanilla entity shadows.
        if (ThermalState.getInstance().isActive()) {
            f_114368_ = false;
        }

        // 1) Suppress the player entity entirely in FPV (shadow + render)
        if (entity instanceof Player player) {
            if (meltanor$isPlayerInFpv(player.m_20148_())) {
                // The flag is restored here because a HEAD cancel returns early, and the RETURN
                // injection does not run for that call.
                f_114368_ = meltanor$savedShadowFlag;
                ci.cancel();
            }
            // Players need no drone checks
        } else {
            // 2) If a drone entity is about to cast a shadow but it's the local player's FPV drone, suppress shadow
            if (f_114368_ && entity instanceof DroneEntity droneCheck) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    Optional<UUID> activeDrone = FPVMod.getActiveDroneId(mc.f_91074_.m_20148_());
                    if (activeDrone.isPresent() && activeDrone.get().equals(droneCheck.m_20148_())) {
                        f_114368_ = false;
                    }
                }
            }

            // 3) Per-frame dedup for DroneEntity
            if (entity instanceof DroneEntity drone) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    boolean shouldBlock = false;
                    
                    // The local player's active drone is guarded only while a physics session exists
                    Optional<UUID> activeDrone = FPVMod.getActiveDroneId(mc.f_91074_.m_20148_());
                    if (activeDrone.isPresent() && activeDrone.get().equals(drone.m_20148_())) {
                        // An active drone without physics state is not guarded here and falls
                        // through to the goggle check.
                        shouldBlock = FPVMod.getPhysicsState(mc.f_91074_.m_20148_()) != null;
                    }

                    if (!shouldBlock) {
                        // Check if this is the local player's goggle-linked drone
                        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
                        if (helmet.m_41720_() instanceof FpvGogglesItem) {
                            Optional<UUID> linkedId = FpvGogglesItem.getLinkedDroneId(helmet);
                            if (linkedId.isPresent() && linkedId.get().equals(drone.m_20148_())) {
                                shouldBlock = true;
                            }
                        }
                    }
                    
                    if (shouldBlock) {
                        // Check per-frame guard
                        long currentFrame = FrameCounter.get();
                        UUID droneId = drone.m_20148_();
                        // A match needs the same frame and the same drone id. A new frame or a
                        // different drone records itself and renders.
                        if (currentFrame == meltanor$lastDroneRenderFrame && droneId.equals(meltanor$lastDroneRenderId)) {
                            // Already rendered this frame - cancel duplicate
                            f_114368_ = meltanor$savedShadowFlag;
                            ci.cancel();
                            return;
                        }
                        // Mark as rendered for this frame
                        meltanor$lastDroneRenderFrame = currentFrame;
                        meltanor$lastDroneRenderId = droneId;
                    }
                }
            }
        }
    }
    
    @Inject(
        method = "render",
        at = @At("RETURN")
    )
    private <E extends Entity> void meltanor$afterRender(E entity, double x, double y, double z,
                                                         float rotationYaw, float partialTicks,
                                                         PoseStack poseStack, MultiBufferSource buffer,
                                                         int packedLight, CallbackInfo ci) {
        // Restore original shadow flag after every render call
        f_114368_ = meltanor$savedShadowFlag;
    }
    
    /**
     * Check if a player should be suppressed from rendering in FPV.
     * Uses the local player's own session state, or FpvPlayerTracker
     * for other players.
     */
    @Unique
    private static boolean meltanor$isPlayerInFpv(UUID playerUUID) {
        Minecraft mc = Minecraft.m_91087_();
        // With no client world loaded, no player is hidden.
        if (mc.f_91073_ == null) return false;
        
        // If the looked-up player is the local player, use the active session directly, not the tracker.
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerUUID)) {
            // For the local player, the active session alone decides whether the player is hidden.
            return FPVMod.getActiveDroneId(playerUUID).isPresent();
        }
        
        // For OTHER players: use the tracker; suppress while frozen unless they recently exited.
        return FpvPlayerTracker.isFrozen(playerUUID) && !FpvPlayerTracker.hasRecentlyExited(playerUUID);
    }
}
