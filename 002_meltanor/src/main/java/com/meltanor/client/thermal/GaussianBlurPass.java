/*
 * Blurs a render target in two passes through one shader: horizontally from the input into a
 * private intermediate target of the input's size, then vertically from that target into the
 * output. The shader sits in a static field filled by the registration callback, so apply makes a
 * plain nearest-filter copy instead until that callback has run, or when the intermediate target
 * cannot be made. The intermediate target is created on first use, rebuilt when the input size
 * changes and freed by cleanup.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two-pass separable Gaussian blur.
 *
 * First pass: horizontal blur (input -> temporary).
 * Second pass: vertical blur (temporary -> output).
 *
 * Uses the {@code post/gaussian_blur} shader with {@code direction} and
 * {@code texSize} uniforms.
 */
@OnlyIn(Dist.CLIENT)
public class GaussianBlurPass implements PostProcessPass {

    private static final Logger LOGGER = LoggerFactory.getLogger(GaussianBlurPass.class);

    /**
     * Static because the registration callback sets it; it stays null if loading throws, which
     * keeps apply on the copy path.
     */
    private static ShaderInstance shader;
    private RenderTarget intermediateFBO;
    private int fboW, fboH;

    @Override
    public String getName() {
        return "gaussian_blur";
    }

    /**
     * Register this post shader for compilation.
     */
    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance s = new ShaderInstance(
                event.getResourceProvider(),
                new ResourceLocation("meltanor", "post/gaussian_blur"),
                DefaultVertexFormat.f_85817_
            );
            // Building s does not store it; the shader reaches this class only when this callback
            // runs.
            event.registerShader(s, inst -> shader = inst);
            LOGGER.info("Registered gaussian_blur post shader");
        } catch (IOException e) {
            LOGGER.error("Failed to register gaussian_blur shader", e);
        }
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        if (shader == null) {
            // Shader not registered -> passthrough
            FullscreenQuad.blit(input, output, GL11.GL_NEAREST);
            return;
        }

        // Runs before the null check below, because a failed creation leaves intermediateFBO null.
        ensureIntermediateFBO(input.f_83915_, input.f_83916_);

        if (intermediateFBO == null) {
            // FBO creation failed -> passthrough
            FullscreenQuad.blit(input, output, GL11.GL_NEAREST);
            return;
        }

        // --- Horizontal pass: input -> intermediate ---
        Uniform dirUniform = shader.m_173348_("direction");
        Uniform texSizeUniform = shader.m_173348_("texSize");

        if (dirUniform != null) dirUniform.m_7971_(1.0f, 0.0f);
        if (texSizeUniform != null) texSizeUniform.m_7971_(input.f_83915_, input.f_83916_);
        FullscreenQuad.draw(input, intermediateFBO, shader);

        // --- Vertical pass: intermediate -> output ---
        if (dirUniform != null) dirUniform.m_7971_(0.0f, 1.0f);
        // The intermediate target was sized from the input, so this matches the first pass's size.
        if (texSizeUniform != null) texSizeUniform.m_7971_(intermediateFBO.f_83915_, intermediateFBO.f_83916_);
        FullscreenQuad.draw(intermediateFBO, output, shader);
    }

    private void ensureIntermediateFBO(int w, int h) {
        // A same-sized target is reused; after a resize from 1920x1080 to 1280x720 the old one is
        // destroyed and a 1280x720 one made.
        if (intermediateFBO != null && fboW == w && fboH == h) {
            return;
        }
        if (intermediateFBO != null) {
            intermediateFBO.m_83930_();
        }
        // Sizes are stored before creation, but a failed creation leaves the field null, so the
        // next call tries again.
        fboW = w;
        fboH = h;
        try {
            intermediateFBO = new TextureTarget(w, h, false, Minecraft.f_91002_);
            intermediateFBO.m_83931_(0.0f, 0.0f, 0.0f, 1.0f);
        } catch (Exception e) {
            LOGGER.error("Failed to create blur intermediate FBO", e);
            intermediateFBO = null;
        }
    }

    @Override
    public void cleanup() {
        // Nulling the field lets a later apply build a fresh target.
        if (intermediateFBO != null) {
            intermediateFBO.m_83930_();
            intermediateFBO = null;
        }
    }
}
