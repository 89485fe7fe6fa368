/*
 * Adds thermal-vision uniforms to each Embeddium chunk shader program and feeds them each time the
 * program's state is set up. Construction binds two mandatory uniforms, whose failure forces the
 * screen-space fallback, and five optional ones, any of which may stay null. Before chunk drawing,
 * setupState either writes 0 to the active flag or binds the thermal atlas from ThermalRenderHook
 * to texture unit 2 and copies values from UniformManager into the bound uniforms. The two methods
 * share the uniform fields per instance and one static logging flag across all instances.
 */
package com.meltanor.mixin.embeddium;

import com.meltanor.client.thermal.FallbackManager;
import com.meltanor.client.thermal.ThermalRenderHook;
import com.meltanor.client.thermal.ThermalState;
import com.meltanor.client.thermal.UniformManager;
import com.mojang.blaze3d.platform.GlStateManager;

import me.jellysquid.mods.sodium.client.gl.shader.uniform.GlUniformFloat;
import me.jellysquid.mods.sodium.client.gl.shader.uniform.GlUniformInt;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderOptions;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ShaderBindingContext;

import org.lwjgl.opengl.GL13;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Thermal Pipeline Integration.
 * Hooks into Embeddium's ChunkShaderInterface lifecycle to inject the
 * Fpv thermal vision uniforms and bind the thermal atlas texture.
 */
@Mixin(value = ChunkShaderInterface.class, remap = false)
public class ChunkShaderInterfaceMixin {

    /**
     * Handle for the on/off switch read by the shader; it stays null when binding fails, so every
     * write to it is null-checked.
     */
    @Unique private GlUniformInt meltanor$thermalActiveUniform;
    /**
     * Sampler uniform; it is set to 2 to point the shader at texture unit GL_TEXTURE2.
     */
    @Unique private GlUniformInt meltanor$thermalTexUniform;
    /**
     * Optional effect uniforms from here down; each is null when its binding threw or onInit
     * returned early.
     */
    @Unique private GlUniformFloat meltanor$gameTimeUniform;
    @Unique private GlUniformFloat meltanor$biomeTempUniform;
    @Unique private GlUniformFloat meltanor$ambientTempUniform;
    @Unique private GlUniformFloat meltanor$weatherModUniform;
    @Unique private GlUniformInt meltanor$frameCountUniform;
    
    /**
     * Static, so one error-level log is written per run across all shader instances, covering both
     * binding failures in onInit and exceptions in setupState.
     */
    @Unique private static boolean meltanor$hasLoggedBindingError = false;

    /**
     * Runs at the end of the ChunkShaderInterface constructor.
     * We use Embeddium's ShaderBindingContext to bind our custom uniforms.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void meltanor$onInit(ShaderBindingContext context, ChunkShaderOptions options, CallbackInfo ci) {
        // If the first bind succeeds and the second throws, thermalActiveUniform stays set while
        // thermalTexUniform is null; the early return then leaves all optional uniforms null too.
        try {
            // Bind the mandatory thermal uniforms; failure switches to the screen-space fallback
            meltanor$thermalActiveUniform = context.bindUniform("u_FpvThermalActive", GlUniformInt::new);
            meltanor$thermalTexUniform = context.bindUniform("u_FpvThermalTex", GlUniformInt::new);
        } catch (Exception e) {
            if (!meltanor$hasLoggedBindingError) {
                LoggerFactory.getLogger("meltanor.ChunkShaderInterfaceMixin").error(
                    "[THERMAL] Failed to bind mandatory Embeddium thermal uniforms. Switching to ScreenSpace Fallback.", e
                );
                meltanor$hasLoggedBindingError = true;
            }
            // The fallback is forced on every failing construction, even after the error has
            // already been logged once.
            FallbackManager.forceScreenSpaceFallback("Failed to bind mandatory Embeddium thermal uniforms");
            return;
        }

        // Bind optional effect uniforms; each may be optimized out by the driver
        try {
            // Each optional bind has its own try, so one missing uniform does not stop the others
            // from binding.
            meltanor$gameTimeUniform = context.bindUniform("u_FpvGameTime", GlUniformFloat::new);
        } catch (Exception e) {
            LoggerFactory.getLogger("meltanor.ChunkShaderInterfaceMixin").debug("[THERMAL] u_FpvGameTime uniform was optimized out by the driver compiler.");
        }
        
        try {
            meltanor$biomeTempUniform = context.bindUniform("u_FpvBiomeTemp", GlUniformFloat::new);
        } catch (Exception e) {
            LoggerFactory.getLogger("meltanor.ChunkShaderInterfaceMixin").debug("[THERMAL] u_FpvBiomeTemp uniform was optimized out by the driver compiler.");
        }
        
        try {
            meltanor$ambientTempUniform = context.bindUniform("u_FpvAmbientTemp", GlUniformFloat::new);
        } catch (Exception e) {
            LoggerFactory.getLogger("meltanor.ChunkShaderInterfaceMixin").debug("[THERMAL] u_FpvAmbientTemp uniform was optimized out by the driver compiler.");
        }
        
        try {
            meltanor$weatherModUniform = context.bindUniform("u_FpvWeatherMod", GlUniformFloat::new);
        } catch (Exception e) {
            LoggerFactory.getLogger("meltanor.ChunkShaderInterfaceMixin").debug("[THERMAL] u_FpvWeatherMod uniform was optimized out by the driver compiler.");
        }
        
        try {
            meltanor$frameCountUniform = context.bindUniform("u_FpvFrameCount", GlUniformInt::new);
        } catch (Exception e) {
            LoggerFactory.getLogger("meltanor.ChunkShaderInterfaceMixin").debug("[THERMAL] u_FpvFrameCount uniform was optimized out by the driver compiler.");
        }
    }

    /**
     * Runs at the end of Embeddium's setupState().
     * Binds the thermal texture and updates the thermal uniforms.
     */
    @Inject(method = "setupState", at = @At("TAIL"), remap = false)
    private void meltanor$onSetupState(CallbackInfo ci) {
        // Each early exit writes 0 rather than leaving the flag alone, so a 1 written by an
        // earlier setup does not stay in effect.
        if (!FallbackManager.isEmbeddiumShaderMode()) {
            // Not in Embeddium shader mode: keep thermal disabled in the shader
            if (meltanor$thermalActiveUniform != null) {
                meltanor$thermalActiveUniform.set(0);
            }
            return;
        }

        ThermalState state = ThermalState.getInstance();

        if (state.isActive()) {
            ThermalRenderHook hook = ThermalRenderHook.getInstance();
            int glId = hook.getThermalAtlasGlId();

            // An id of 0 or below means there is no usable atlas texture; thermal is switched off
            // in the shader, but no fallback is forced.
            if (glId <= 0) {
                if (meltanor$thermalActiveUniform != null) {
                    meltanor$thermalActiveUniform.set(0);
                }
                return;
            }
            
            try {
                // Bind texture at slot 2 (GL_TEXTURE2)
                GlStateManager._activeTexture(GL13.GL_TEXTURE2);
                GlStateManager._bindTexture(glId);
                // Resetting the active unit to 0 afterwards keeps later binds by other rendering
                // code from landing on unit 2 and replacing the atlas.
                GlStateManager._activeTexture(GL13.GL_TEXTURE0);

                // Set uniforms
                if (meltanor$thermalActiveUniform != null) {
                    meltanor$thermalActiveUniform.set(1);
                }
                if (meltanor$thermalTexUniform != null) {
                    // The value 2 is the unit index matching GL_TEXTURE2 above, not a texture id.
                    meltanor$thermalTexUniform.set(2);
                }
                
                // Set effect uniforms
                UniformManager um = UniformManager.getInstance();
                if (meltanor$gameTimeUniform != null) {
                    // Values are read from UniformManager on every setup call, so the shader sees
                    // its current state for each draw setup.
                    meltanor$gameTimeUniform.set(um.getGameTime());
                }
                if (meltanor$biomeTempUniform != null) {
                    meltanor$biomeTempUniform.set(um.getBiomeTemp());
                }
                if (meltanor$ambientTempUniform != null) {
                    meltanor$ambientTempUniform.set(um.getAmbientTemp());
                }
                if (meltanor$weatherModUniform != null) {
                    meltanor$weatherModUniform.set(um.getWeatherMod());
                }
                if (meltanor$frameCountUniform != null) {
                    meltanor$frameCountUniform.set(um.getFrameCount());
                }
            } catch (Exception e) {
                // A failure here switches the whole pipeline to the screen-space fallback and
                // clears the active flag so the current draw renders without thermal.
                if (!meltanor$hasLoggedBindingError) {
                    LoggerFactory.getLogger("meltanor.ChunkShaderInterfaceMixin").error(
                        "[THERMAL] Exception in setupState for Embeddium uniforms", e
                    );
                    meltanor$hasLoggedBindingError = true;
                }
                // Switch to the screen-space fallback
                FallbackManager.forceScreenSpaceFallback("Exception in setupState for Embeddium uniforms");
                if (meltanor$thermalActiveUniform != null) {
                    meltanor$thermalActiveUniform.set(0);
                }
            }
        } else {
            // Thermal mode inactive: set active uniform to 0
            if (meltanor$thermalActiveUniform != null) {
                // Inactive thermal state clears the flag without touching textures or the effect
                // uniforms.
                meltanor$thermalActiveUniform.set(0);
            }
        }
    }
}
