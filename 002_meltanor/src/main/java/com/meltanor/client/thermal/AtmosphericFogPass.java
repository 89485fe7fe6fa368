/*
 * Loads the atmospheric_fog post shader when Forge fires its shader registration event and keeps
 * the instance in a static field shared by every pass object. apply() then sets the absorption,
 * ambient temperature and texture-size uniforms from the per-frame context and draws the input
 * through that shader into the output. Registration has to have completed before apply() can run
 * the shader. Until then, or after a failed load, the pass copies the input through unchanged.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Atmospheric fog pass — heat absorption toward ambient temperature.
 * Passes the absorption coefficient, ambient temperature and texture size to the shader.
 */
@OnlyIn(Dist.CLIENT)
public class AtmosphericFogPass implements PostProcessPass {
    private static final Logger LOGGER = LoggerFactory.getLogger(AtmosphericFogPass.class);
    /**
     * Assigned only by the registration callback, so it stays null until shaders load.
     */
    private static ShaderInstance shader;

    @Override
    public String getName() {
        return "atmospheric_fog";
    }

    /** Called from mod event bus: register the atmospheric_fog post shader. */
    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance newShader = new ShaderInstance(
                    event.getResourceProvider(),
                    new ResourceLocation("meltanor", "post/atmospheric_fog"),
                    DefaultVertexFormat.f_85817_
            );
            event.registerShader(newShader, inst -> shader = inst);
            LOGGER.info("Registered atmospheric_fog post shader");
        } catch (IOException e) {
            // A failed load leaves the field as it was, which on first load means null and a plain
            // blit in apply().
            LOGGER.error("Failed to register atmospheric_fog shader", e);
        }
    }

    public static ShaderInstance getShader() { return shader; }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        if (shader == null) {
            FullscreenQuad.blit(input, output, GL11.GL_NEAREST);
            return;
        }
        // Each uniform is set only when the shader declares it, so a missing name is skipped
        // rather than dereferenced.
        Uniform uAbsorption = shader.m_173348_("absorption");
        if (uAbsorption != null) uAbsorption.m_5985_(ctx.getAtmosphericAbsorption());
        Uniform uAmbientTemp = shader.m_173348_("ambientTemp");
        if (uAmbientTemp != null) uAmbientTemp.m_5985_(ctx.getAmbientTemp());
        Uniform uTexSize = shader.m_173348_("texSize");
        if (uTexSize != null) uTexSize.m_7971_(input.f_83915_, input.f_83916_);
        FullscreenQuad.draw(input, output, shader);
    }

    @Override
    public void cleanup() {
        // No FBOs to clean up
    }
}
