/*
 * After a ShaderInstance applies itself, this rebinds texture unit 0 to the thermal atlas when
 * thermal vision is active, FallbackManager selects this sampler override, and the shader's name
 * marks it as a thermal shader that is not for entities, sky or clouds. Running at TAIL puts the
 * bind after the shader's own apply steps, so the atlas replaces whatever those steps left in unit
 * 0.
 */
package com.meltanor.mixin;

import com.meltanor.client.thermal.FallbackManager;
import com.meltanor.client.thermal.ThermalRenderHook;
import com.meltanor.client.thermal.ThermalState;
import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL13;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Embedded-atlas fallback: binds the thermal atlas as sampler0 for thermal
 * shaders, only when the fallback manager allows it.
 */
@Mixin(ShaderInstance.class)
public abstract class ShaderInstanceMixin {

    @Unique
    private static final Logger meltanor$LOGGER = LoggerFactory.getLogger("meltanor.ShaderInstanceMixin");
    @Unique
    private static boolean meltanor$logged = false;
    /**
     * Counts every bind, not just logged ones; it keeps rising after logging stops.
     */
    @Unique
    private static int meltanor$bindCount = 0;

    @Shadow
    public abstract String m_173365_();

    /**
     * After the shader program is applied, bind the thermal atlas texture
     * to TEXTURE0 (sampler0) for thermal shaders only (excluding entity, sky
     * and cloud shaders).
     */
    @Inject(method = "apply", at = @At("TAIL"))
    private void meltanor$afterApply(CallbackInfo ci) {
        if (!ThermalState.getInstance().isActive())
            return;
        if (!FallbackManager.shouldUseShaderInstanceSampler0Override())
            return;

        String name = m_173365_();
        // Matching is by substring, so any name containing "thermal" qualifies unless it also
        // contains "entity", "sky" or "cloud".
        if (!name.contains("thermal"))
            return;
        if (name.contains("entity") || name.contains("sky") || name.contains("cloud"))
            return;

        int glId = ThermalRenderHook.getInstance().getThermalAtlasGlId();
        // A non-positive id means no atlas is available; binding 0 would leave unit 0 with no
        // texture.
        if (glId <= 0)
            return;

        // Unit 0 is made active first because the bind applies to whichever unit is currently
        // active.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(glId);

        meltanor$bindCount++;
        // Binds 1, 2 and 3 are logged; at bind 3 the latch is set, so bind 4 onward log nothing.
        if (!meltanor$logged && meltanor$bindCount <= 3) {
            meltanor$LOGGER.info("[THERMAL] Bound thermal atlas (glId={}) to TEXTURE0 for shader '{}' (bind #{})",
                glId, name, meltanor$bindCount);
            if (meltanor$bindCount == 3) {
                meltanor$LOGGER.info("[THERMAL] Suppressing further bind logs");
                meltanor$logged = true;
            }
        }
    }

}
