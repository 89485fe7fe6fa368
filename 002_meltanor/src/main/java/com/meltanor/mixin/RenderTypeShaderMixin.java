/*
 * Intercepts the static shader getters on GameRenderer that RenderTypes call for their shader, and
 * substitutes a thermal ShaderInstance from ThermalRenderHook while ThermalState is active. Block
 * getters also need FallbackManager's permission. Entity getters instead need ThermalRenderHook to
 * report that the world is being rendered, so entity-type draws outside that window keep vanilla
 * shaders. When the hook has no shader for a pass, the getter is left uncancelled and vanilla's
 * own shader is returned, so a missing thermal shader falls back to normal rendering rather than a
 * null shader.
 */
package com.meltanor.mixin;

import com.meltanor.client.thermal.FallbackManager;
import com.meltanor.client.thermal.ThermalRenderHook;
import com.meltanor.client.thermal.ThermalState;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides RenderType shader suppliers to return thermal shader equivalents
 * when thermal vision is active.
 *
 * Uses @Inject HEAD + CallbackInfoReturnable for reliable method replacement.
 *
 * Targets:
 * - BLOCK world chunk passes: solid, cutout, cutoutMipped, translucent
 * (only when FallbackManager allows vanilla block shader overrides)
 * - ENTITY passes: entitySolid, entityTranslucent, entityCutout,
 * entityCutoutNoCull,
 * entityTranslucentCull, entitySmoothCutout, entityNoOutline,
 * itemEntityTranslucentCull
 * (only while the world is being rendered)
 */
@Mixin(GameRenderer.class)
public class RenderTypeShaderMixin {

    /**
     * Used only for the one-time warning about a missing entity thermal shader.
     */
    @Unique
    private static final Logger meltanor$LOGGER = LoggerFactory.getLogger("meltanor.RenderTypeShaderMixin");
    /**
     * Latches after the first warning, because the entity getter runs on every entity draw and
     * would otherwise log each frame; nothing here resets it, so a later null is not reported
     * again.
     */
    @Unique
    private static boolean meltanor$entityLogged = false;

    // ==================== BLOCK RENDER TYPES (WORLD) ====================

    @Inject(method = "getRendertypeSolidShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideSolid(CallbackInfoReturnable<ShaderInstance> cir) {
        // Both gates are read on every call; when either fails, vanilla's solid shader is returned
        // even with thermal vision on.
        if (!ThermalState.getInstance().isActive() || !FallbackManager.shouldUseVanillaBlockShaderOverrides()) {
            return;
        }
        ShaderInstance thermal = ThermalRenderHook.getSolidThermalShader();
        // Setting a return value cancels the vanilla getter; leaving it unset when the hook
        // returns null lets vanilla supply its own shader.
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeCutoutShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideCutout(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive() || !FallbackManager.shouldUseVanillaBlockShaderOverrides()) {
            return;
        }
        // The same cutout thermal shader also serves the mipped cutout pass below.
        ShaderInstance thermal = ThermalRenderHook.getCutoutThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeCutoutMippedShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideCutoutMipped(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive() || !FallbackManager.shouldUseVanillaBlockShaderOverrides()) {
            return;
        }
        // The mipped cutout pass has no thermal shader of its own and reuses the cutout one, so
        // both passes get identical thermal shading.
        ShaderInstance thermal = ThermalRenderHook.getCutoutThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeTranslucentShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideTranslucent(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive() || !FallbackManager.shouldUseVanillaBlockShaderOverrides()) {
            return;
        }
        // Translucent blocks have their own thermal shader, unlike the cutout pair.
        ShaderInstance thermal = ThermalRenderHook.getTranslucentThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    // ==================== ENTITY RENDER TYPES ====================
    // All entity passes use the entity solid thermal shader.

    @Inject(method = "getRendertypeEntitySolidShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideEntitySolid(CallbackInfoReturnable<ShaderInstance> cir) {
        // Unlike block passes, entity passes do not consult FallbackManager at all; only thermal
        // state and the world-render window decide.
        if (!ThermalState.getInstance().isActive())
            return;
        // Outside the world render window the vanilla entity shader is returned even with thermal
        // vision on.
        if (!ThermalRenderHook.getInstance().isRenderingWorld())
            return;

        ShaderInstance thermal = ThermalRenderHook.getEntitySolidThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        } else if (!meltanor$entityLogged) {
            meltanor$LOGGER.warn("[THERMAL] Entity solid thermal shader is NULL — entities will render with vanilla shader");
            meltanor$entityLogged = true;
        }
    }

    @Inject(method = "getRendertypeEntityTranslucentShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideEntityTranslucent(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive())
            return;
        if (!ThermalRenderHook.getInstance().isRenderingWorld())
            return;
        // Translucent entities are also routed to the solid thermal shader; blending still comes
        // from the RenderType's own state, only the shader changes.
        ShaderInstance thermal = ThermalRenderHook.getEntitySolidThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeEntityCutoutShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideEntityCutout(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive())
            return;
        if (!ThermalRenderHook.getInstance().isRenderingWorld())
            return;
        // Cutout entities reuse the entity-solid thermal shader as well.
        ShaderInstance thermal = ThermalRenderHook.getEntitySolidThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeEntityCutoutNoCullShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideEntityCutoutNoCull(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive())
            return;
        if (!ThermalRenderHook.getInstance().isRenderingWorld())
            return;
        // No-cull cutout entities reuse the entity-solid thermal shader; culling is set by the
        // RenderType, not by the shader.
        ShaderInstance thermal = ThermalRenderHook.getEntitySolidThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeEntityTranslucentCullShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideEntityTranslucentCull(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive())
            return;
        if (!ThermalRenderHook.getInstance().isRenderingWorld())
            return;
        // Translucent-cull entities reuse the entity-solid thermal shader.
        ShaderInstance thermal = ThermalRenderHook.getEntitySolidThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeEntitySmoothCutoutShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideEntitySmoothCutout(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive())
            return;
        if (!ThermalRenderHook.getInstance().isRenderingWorld())
            return;
        // Smooth cutout entities reuse the entity-solid thermal shader.
        ShaderInstance thermal = ThermalRenderHook.getEntitySolidThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeEntityNoOutlineShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideEntityNoOutline(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive())
            return;
        if (!ThermalRenderHook.getInstance().isRenderingWorld())
            return;
        // No-outline entities reuse the entity-solid thermal shader.
        ShaderInstance thermal = ThermalRenderHook.getEntitySolidThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }

    @Inject(method = "getRendertypeItemEntityTranslucentCullShader", at = @At("HEAD"), cancellable = true)
    private static void meltanor$overrideItemEntityTranslucentCull(CallbackInfoReturnable<ShaderInstance> cir) {
        if (!ThermalState.getInstance().isActive())
            return;
        if (!ThermalRenderHook.getInstance().isRenderingWorld())
            return;
        // Item entities in the translucent-cull pass also get the entity-solid thermal shader,
        // under the same two gates as the other entity passes.
        ShaderInstance thermal = ThermalRenderHook.getEntitySolidThermalShader();
        if (thermal != null) {
            cir.setReturnValue(thermal);
        }
    }
}
