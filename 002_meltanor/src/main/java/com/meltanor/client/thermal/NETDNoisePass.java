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
 * NETD (noise-equivalent temperature difference) sensor noise post-process pass.
 *
 * This pass simulates the sensor noise characteristic of real thermal cameras,
 * adding temporal noise to the frame.
 */
@OnlyIn(Dist.CLIENT)
public class NETDNoisePass implements PostProcessPass {
    private static final Logger LOGGER = LoggerFactory.getLogger(NETDNoisePass.class);
    /**
     * Set only by the registration callback. It stays null if loading failed, and apply then falls
     * back to a plain copy.
     */
    private static ShaderInstance shader;

    @Override
    public String getName() { return "netd_noise"; }

    /**
     * Call from the shader registration event. An IOException is logged, and the pass then acts as
     * a passthrough.
     */
    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance s = new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("meltanor", "post/netd_noise"),
                DefaultVertexFormat.f_85817_);
            event.registerShader(s, inst -> shader = inst);
            LOGGER.info("Registered netd_noise post shader");
        } catch (IOException e) {
            LOGGER.error("Failed to register netd_noise shader", e);
        }
    }

    public static ShaderInstance getShader() { return shader; }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        if (shader == null) {
            // Passthrough fallback when the shader is not loaded (9728 = GL_NEAREST)
            FullscreenQuad.blit(input, output, 9728);
            return;
        }

        // Frame counter and texture size for the noise pattern
        Uniform uFrameCount = shader.m_173348_("frameCount");
        // A uniform lookup returns null when the shader does not declare the name, so each uniform
        // is set only if present. A changing frameCount is what makes the noise vary over time.
        if (uFrameCount != null) uFrameCount.m_142617_(ctx.getFrameCount());

        Uniform uTexSize = shader.m_173348_("texSize");
        // The size comes from the input target, so the noise pattern follows that texture's
        // dimensions.
        if (uTexSize != null) uTexSize.m_7971_(input.f_83915_, input.f_83916_);

        FullscreenQuad.draw(input, output, shader);
    }
}
