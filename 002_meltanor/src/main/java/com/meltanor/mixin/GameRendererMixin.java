/*
 * Adjusts GameRenderer while the player flies a drone or wears FPV goggles linked to one. It swaps
 * in a projection with a 0.01 near plane, and just before LevelRenderer.renderLevel it rebuilds
 * the camera's rotation and axis vectors from pitch and yaw, copying that rotation into
 * EntityRenderDispatcher by reflection. Each frame the render HEAD hook resets the per-frame
 * flags, decides no-signal mode and may begin a LowResRenderer pass. The hook before Gui.render
 * draws the frozen frame in no-signal mode and ends the pass; the RETURN hook ends it only if it
 * is still open. ThermalRenderHook is told when the world pass starts and ends.
 */
package com.meltanor.mixin;

import com.meltanor.FPVMod;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.client.thermal.ThermalRenderHook;
import com.meltanor.render.FrameCounter;
import com.meltanor.render.LowResRenderer;

import java.lang.reflect.Field;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * GameRendererMixin - Camera & Near Plane Fix
 * 
 * While in FPV this aligns:
 * 1. EntityRenderDispatcher.cameraOrientation (Quaternionf used by the entity renderer)
 * 2. Camera.rotation, Camera.forwards, Camera.left, Camera.up vectors
 * and reduces the near plane of the projection matrix.
 */
@Mixin(GameRenderer.class)
public class GameRendererMixin {
    
    /**
     * Shadows GameRenderer's own Minecraft field, so every hook reads the same instance.
     */
    @Shadow @Final Minecraft f_109059_;
    
    /**
     * Cached lazily by the first FPV frame. If neither name resolves it stays null, and the lookup
     * is retried on every later FPV frame.
     */
    @Unique private static Field meltanor$cameraOrientationField = null;
    
    @Unique
    private static Field meltanor$findCameraOrientationField() {
        // Tries the readable name first, then the field id; the first name that resolves wins.
        String[] names = {"cameraOrientation", "f_114376_"};
        for (String name : names) {
            try {
                Field f = EntityRenderDispatcher.class.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {}
        }
        return null;
    }
    
    /**
     * Reduce near plane while piloting a drone or wearing goggles linked to a drone.
     * The far plane is recovered from the original matrix and kept.
     */
    @Inject(method = "getProjectionMatrix", at = @At("RETURN"), cancellable = true)
    private void meltanor$adjustNearPlane(double fov, CallbackInfoReturnable<Matrix4f> cir) {
        // With no f_91074_ the vanilla matrix is returned unchanged.
        if (f_109059_.f_91074_ == null) return;
        
        boolean needsReducedNearPlane = false;
        
        // Check if player is armed as drone (active FPV)
        var physics = FPVMod.getPhysicsState(f_109059_.f_91074_.m_20148_());
        if (physics != null) {
            needsReducedNearPlane = true;
        }
        
        // Check if wearing goggles (preview + passive)
        if (!needsReducedNearPlane) {
            net.minecraft.world.item.ItemStack helmet =
                f_109059_.f_91074_.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
            // Goggles count as soon as they carry a link, whatever the signal state of the linked
            // drone.
            if (helmet.m_41720_() instanceof com.meltanor.item.FpvGogglesItem) {
                var linkedId = com.meltanor.item.FpvGogglesItem.getLinkedDroneId(helmet);
                if (linkedId.isPresent()) {
                    needsReducedNearPlane = true;
                }
            }
        }
        
        if (needsReducedNearPlane) {
            Matrix4f original = cir.getReturnValue();
            
            // setPerspective expects radians, so 70 degrees becomes about 1.2217.
            float fovRad = (float) (fov * Math.PI / 180.0);
            // In a perspective matrix m00 is f/aspect and m11 is f, so their ratio gives back the
            // aspect, for example 1.778 at 1920x1080.
            float aspect = original.m11() / original.m00();
            
            float m22 = original.m22();
            float m32 = original.m32();
            // For a GL-style matrix, m22 = (f+n)/(n-f) and m32 = 2fn/(n-f), so m22+1 = 2n/(n-f)
            // and the ratio is exactly f. With n=0.05 and f=256, m32 ≈ -0.10002 and m22+1 ≈
            // -0.00039, which gives about 256.
            float far = m32 / (m22 + 1);
            
            // A smaller near plane stops geometry closer to the eye than the vanilla near distance
            // from being clipped; the far plane is kept.
            float newNear = 0.01f;
            
            Matrix4f newMatrix = new Matrix4f().setPerspective(fovRad, aspect, newNear, far);
            cir.setReturnValue(newMatrix);
        }
    }
    
    /**
     * Per-frame state shared by the render hooks: set in beforeRender, read in beforeGui and
     * afterRender, and reset at the start of every frame.
     */
    @Unique private boolean meltanor$wasProcessing = false;
    @Unique private boolean meltanor$noSignalMode = false;
    
    @Inject(method = "render", at = @At("HEAD"))
    private void meltanor$beforeRender(float partialTicks, long nanoTime, boolean renderLevel, CallbackInfo ci) {
        FrameCounter.increment();
        meltanor$wasProcessing = false;
        meltanor$noSignalMode = false;
        
        // Clear rendering world flag for thermal
        ThermalRenderHook.getInstance().clearRenderingWorld();
        
        // The thermal flag is already cleared, so frames without f_91074_ still start clean but
        // never begin a low-res pass.
        if (f_109059_.f_91074_ == null) return;
        
        // Check if we should be in NO SIGNAL mode (goggles or active drone without signal)
        java.util.UUID noSignalDroneId = null;
        // Check goggles head slot first
        net.minecraft.world.item.ItemStack helmet = 
            f_109059_.f_91074_.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
        if (helmet.m_41720_() instanceof com.meltanor.item.FpvGogglesItem) {
            java.util.Optional<java.util.UUID> linkedDroneId = 
                com.meltanor.item.FpvGogglesItem.getLinkedDroneId(helmet);
            if (linkedDroneId.isPresent() && FpvStatusChecker.hasNoSignalState(linkedDroneId.get())) {
                noSignalDroneId = linkedDroneId.get();
            }
        }
        // Check active drone
        if (noSignalDroneId == null) {
            java.util.Optional<java.util.UUID> activeDroneId = FPVMod.getActiveDroneId(f_109059_.f_91074_.m_20148_());
            if (activeDroneId.isPresent() && FpvStatusChecker.hasNoSignalState(activeDroneId.get())) {
                noSignalDroneId = activeDroneId.get();
            }
        }
        // Also check if in frozen frame mode
        if (noSignalDroneId == null) {
            // The last fallback keeps no-signal mode while LowResRenderer is still showing a
            // frozen frame for some drone.
            LowResRenderer lr = LowResRenderer.getInstance();
            if (lr.isFrozenFrameMode() && lr.getFrozenFrameDroneId() != null) {
                noSignalDroneId = lr.getFrozenFrameDroneId();
            }
        }
        
        if (noSignalDroneId != null) {
            meltanor$noSignalMode = true;
            // Keep LowResRenderer rendering; the frozen frame is drawn before the GUI
            LowResRenderer renderer = LowResRenderer.getInstance();
            // The low-res pass starts only for frames that render the level; wasProcessing records
            // whether it actually began, so it can be ended later.
            if (renderer.isEnabled() && renderLevel) {
                renderer.beginRender();
                meltanor$wasProcessing = renderer.isRendering();
            }
            // The return skips the identical start-up below; the only difference between the two
            // paths is the noSignalMode flag.
            return;
        }
        
        LowResRenderer renderer = LowResRenderer.getInstance();
        if (renderer.isEnabled() && renderLevel) {
            renderer.beginRender();
            meltanor$wasProcessing = renderer.isRendering();
        }
    }
    
    // Before LevelRenderer.renderLevel: while in FPV, rebuild the camera rotation vectors
    // and the dispatcher's camera orientation from the camera's pitch and yaw.
    @Inject(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;renderLevel(Lcom/mojang/blaze3d/vertex/PoseStack;FJZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;Lnet/minecraft/client/renderer/LightTexture;Lorg/joml/Matrix4f;)V"))
    private void meltanor$beforeWorldRender(float partialTicks, long finishNanoTime,
                                             com.mojang.blaze3d.vertex.PoseStack poseStack,
                                             CallbackInfo ci) {
        if (f_109059_.f_91074_ != null) {
            boolean inFpv = FPVMod.getActiveDroneId(f_109059_.f_91074_.m_20148_()).isPresent();
            if (!inFpv) {
                net.minecraft.world.item.ItemStack helmet =
                    f_109059_.f_91074_.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD);
                if (helmet.m_41720_() instanceof com.meltanor.item.FpvGogglesItem) {
                    inFpv = com.meltanor.item.FpvGogglesItem.getLinkedDroneId(helmet).isPresent();
                }
            }
            
            // Applies both to active piloting and to any linked goggles, matching the near-plane
            // check.
            if (inFpv) {
                Camera camera = f_109059_.f_91063_.m_109153_();
                float xRot = camera.m_90589_();
                float yRot = camera.m_90590_();
                // Degrees to radians, yaw negated and applied about Y before pitch about X. For
                // yRot=90 and xRot=0 the forward vector (0,0,1) turns into (-1,0,0).
                Quaternionf corrected = new Quaternionf().rotationY(-yRot * 0.017453292F).rotateX(xRot * 0.017453292F);
                camera.m_253121_().set(corrected);
                // Each axis is reset to its unit vector before rotating, so no error carries over
                // from the vanilla values.
                camera.m_253058_().set(0.0F, 0.0F, 1.0F).rotate(corrected);
                camera.m_253028_().set(0.0F, 1.0F, 0.0F).rotate(corrected);
                camera.m_252775_().set(1.0F, 0.0F, 0.0F).rotate(corrected);
                
                if (meltanor$cameraOrientationField == null) {
                    meltanor$cameraOrientationField = meltanor$findCameraOrientationField();
                }
                // Orientation used by the entity renderer; failures are ignored
                if (meltanor$cameraOrientationField != null) {
                    try {
                        // A copy is stored, so the dispatcher never shares the camera's quaternion
                        // instance.
                        meltanor$cameraOrientationField.set(f_109059_.m_91290_(), new Quaternionf(corrected));
                    } catch (Exception ignored) {}
                }
            }
        }
        
        // Mark that we're about to render world (for thermal detection)
        ThermalRenderHook.getInstance().onBeforeWorldRender();
    }
    
    // Notify thermal hook after LevelRenderer.renderLevel completes
    @Inject(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;renderLevel(Lcom/mojang/blaze3d/vertex/PoseStack;FJZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;Lnet/minecraft/client/renderer/LightTexture;Lorg/joml/Matrix4f;)V",
            shift = At.Shift.AFTER))
    private void meltanor$afterWorldRender(float partialTicks, long finishNanoTime,
                                           com.mojang.blaze3d.vertex.PoseStack poseStack,
                                           CallbackInfo ci) {
        ThermalRenderHook.getInstance().onAfterWorldRender();
    }

    // Clear rendering world flag before GUI
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/Gui;render(Lnet/minecraft/client/gui/GuiGraphics;F)V"))
    private void meltanor$beforeGui(float partialTicks, long nanoTime, boolean renderLevel, CallbackInfo ci) {
        // Ensures the thermal world flag is off while the GUI is drawn.
        ThermalRenderHook.getInstance().clearRenderingWorld();
        
        // In no-signal mode, render the frozen frame.
        if (meltanor$noSignalMode && renderLevel) {
            // The drone is looked up again in its own order: any linked goggles first, then the
            // active drone, then the frozen-frame drone. The drone found here can differ from the
            // one that triggered no-signal mode.
            java.util.UUID frozenDroneId = null;
            net.minecraft.world.item.ItemStack helmetForFrozen = f_109059_.f_91074_ != null ?
                f_109059_.f_91074_.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD) :
                net.minecraft.world.item.ItemStack.f_41583_;
            if (helmetForFrozen.m_41720_() instanceof com.meltanor.item.FpvGogglesItem) {
                frozenDroneId = com.meltanor.item.FpvGogglesItem.getLinkedDroneId(helmetForFrozen).orElse(null);
            }
            if (frozenDroneId == null && f_109059_.f_91074_ != null) {
                frozenDroneId = FPVMod.getActiveDroneId(f_109059_.f_91074_.m_20148_()).orElse(null);
            }
            if (frozenDroneId == null) {
                LowResRenderer lr = LowResRenderer.getInstance();
                if (lr.isFrozenFrameMode()) {
                    frozenDroneId = lr.getFrozenFrameDroneId();
                }
            }
            if (frozenDroneId != null && com.meltanor.video.FrozenFrameManager.getInstance()
                    .hasFrozenFrame(frozenDroneId)) {
                com.meltanor.video.FrozenFrameManager.getInstance()
                    .renderFrozenFrame(frozenDroneId, f_109059_.m_91385_());
            }
        }
        
        LowResRenderer renderer = LowResRenderer.getInstance();
        if (renderer.isRendering()) {
            // Ends the low-res pass before the GUI, so the GUI is not drawn into it; clearing
            // wasProcessing tells afterRender there is nothing left to close.
            renderer.endRender();
        }
        meltanor$wasProcessing = false;
    }
    
    @Inject(method = "render", at = @At("RETURN"))
    private void meltanor$afterRender(float partialTicks, long nanoTime, boolean renderLevel, CallbackInfo ci) {
        // Only true when the Gui.render call site was not reached this frame, so a pass begun at
        // HEAD is still closed.
        if (meltanor$wasProcessing) {
            LowResRenderer renderer = LowResRenderer.getInstance();
            if (renderer.isRendering()) {
                renderer.endRender();
            }
        }
        meltanor$wasProcessing = false;
    }
}
