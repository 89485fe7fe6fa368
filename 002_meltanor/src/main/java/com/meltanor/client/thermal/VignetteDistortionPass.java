/*
 * Post-processing pass whose shader is loaded during the shader registration event and kept in a
 * static field. apply draws a fullscreen quad with that shader, passing the input's pixel size.
 * When no shader has been stored it falls back to a plain copy of input to output, so the pass
 * chain still produces an image.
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

/** 暗角 + 畸变 后处理 Pass */
@OnlyIn(Dist.CLIENT)
public class VignetteDistortionPass implements PostProcessPass {

    private static final Logger LOGGER = LoggerFactory.getLogger(VignetteDistortionPass.class);
    private static ShaderInstance shader;

    @Override
    public String getName() {
        return "vignette_distortion";
    }

    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance s = new ShaderInstance(event.getResourceProvider(), new ResourceLocation("meltanor", "post/vignette_distortion"), DefaultVertexFormat.f_85817_);
            // The static field is assigned only when this callback runs, not from s directly;
            // until then getShader returns null and apply takes the copy path.
            event.registerShader(s, inst -> shader = inst);
            LOGGER.info("Registered vignette_distortion post shader");
        } catch (IOException e) {
            // On failure the field is not assigned, so if it was never set, apply keeps copying
            // instead of drawing.
            LOGGER.error("Failed to register vignette_distortion shader", e);
        }
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        if (shader == null) {
            // 着色器不可用时直接复制（GL_NEAREST）
            FullscreenQuad.blit(input, output, 9728);
            return;
        }
        // texSize is taken from the input target, so the shader sees the source dimensions even
        // when the output size differs.
        Uniform texSizeUniform = shader.m_173348_("texSize");
        if (texSizeUniform != null) {
            texSizeUniform.m_7971_(input.f_83915_, input.f_83916_);
        }
        FullscreenQuad.draw(input, output, shader);
    }
}
