/*
 * Post-processing pass that runs the meltanor post/fpn shader from an input target into an output
 * target. registerShader must run during shader registration, where the event callback fills the
 * static shader field. Until then, or if loading threw an IOException, apply falls back to a plain
 * nearest-filter copy so the pass chain still produces output. Once the shader exists, apply gives
 * it the input size and the context's FPN reduction value, then draws a fullscreen quad.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FPN 固定模式噪声后处理 Pass
 */
@OnlyIn(Dist.CLIENT)
public class FPNPass implements PostProcessPass {
    private static final Logger LOGGER = LoggerFactory.getLogger(FPNPass.class);
    /**
     * Static and shared by every instance; only the registration callback sets it, and it stays
     * null if loading failed.
     */
    private static ShaderInstance shader;

    @Override
    public String getName() { return "fpn"; }

    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance s = new ShaderInstance(
                    event.getResourceProvider(),
                    new ResourceLocation("meltanor", "post/fpn"),
                    DefaultVertexFormat.f_85817_);
            // The field is assigned inside the callback, so it holds the instance the event hands
            // back.
            event.registerShader(s, inst -> shader = inst);
            LOGGER.info("Registered fpn post shader");
        } catch (IOException e) {
            LOGGER.error("Failed to register fpn shader", e);
        }
    }

    public static ShaderInstance getShader() { return shader; }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        if (shader == null) {
            FullscreenQuad.blit(input, output, org.lwjgl.opengl.GL11.GL_NEAREST);
            return;
        }
        // Each uniform is looked up by name and skipped when absent, so the shader may leave
        // either one out.
        Uniform uTexSize = shader.m_173348_("texSize");
        if (uTexSize != null) uTexSize.m_7971_(input.f_83915_, input.f_83916_);
        Uniform uFpnReduction = shader.m_173348_("fpnReduction");
        if (uFpnReduction != null) uFpnReduction.m_5985_(ctx.getFpnReduction());
        FullscreenQuad.draw(input, output, shader);
    }
}
