/*
 * Adds a glow around the bright parts of a frame in four fullscreen draws. A threshold pass keeps
 * the bright parts of the input in extractFBO, a horizontal blur writes them to blurFBO, and a
 * vertical blur writes back into extractFBO. A composite shader then draws that blurred result
 * over a plain copy of the input in output. The two shader fields are static and are filled only
 * by registerShader's callbacks, so apply passes the image through unchanged until both exist. The
 * two intermediate targets belong to each instance, match the input size, are rebuilt when it
 * changes, and are released by cleanup.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.lwjgl.opengl.GL11.GL_NEAREST;

@OnlyIn(Dist.CLIENT)
public class ThermalBloomPass implements PostProcessPass {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThermalBloomPass.class);

    /**
     * Set by the callback handed to registerShader; null until then, or for good if creating the
     * instance threw.
     */
    private static ShaderInstance shader;
    private static ShaderInstance compositeShader;

    /**
     * Sent to the threshold uniform in the extraction pass only; the blur passes use the same
     * shader object, so nothing else overwrites it.
     */
    private static final float THRESHOLD = 0.45f;
    private static final float INTENSITY = 0.6f;

    private RenderTarget extractFBO;
    private RenderTarget blurFBO;
    private int fboW, fboH;

    @Override
    public String getName() {
        return "thermal_bloom";
    }

    public static void registerShader(RegisterShadersEvent event) {
        // Both shaders are created in one try block, so an IOException on the first skips the
        // second and leaves apply in its pass-through branch.
        try {
            ShaderInstance s = new ShaderInstance(
                event.getResourceProvider(),
                new ResourceLocation("meltanor", "post/thermal_bloom"),
                DefaultVertexFormat.f_85817_
            );
            event.registerShader(s, inst -> shader = inst);

            ShaderInstance sc = new ShaderInstance(
                event.getResourceProvider(),
                new ResourceLocation("meltanor", "post/thermal_bloom_composite"),
                DefaultVertexFormat.f_85817_
            );
            event.registerShader(sc, inst -> compositeShader = inst);

            LOGGER.info("Registered thermal_bloom shaders");
        } catch (IOException e) {
            LOGGER.error("Failed to register thermal_bloom shader", e);
        }
    }

    public static ShaderInstance getShader() { return shader; }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        // With no shader there is no bloom to add, but copying the input still gives the next
        // stage a valid image in output.
        if (shader == null || compositeShader == null) {
            FullscreenQuad.blit(input, output, GL_NEAREST);
            return;
        }

        ensureFBOs(input.f_83915_, input.f_83916_);
        // ensureFBOs nulls both targets when creation throws, so this check also covers a failed
        // allocation.
        if (extractFBO == null || blurFBO == null) {
            FullscreenQuad.blit(input, output, GL_NEAREST);
            return;
        }

        Uniform uDir = shader.m_173348_("direction");
        Uniform uTexSize = shader.m_173348_("texSize");
        Uniform uThreshold = shader.m_173348_("threshold");
        Uniform uPassIndex = shader.m_173348_("passIndex");

        // Read once as floats and reused for texSize in the extraction and horizontal blur passes.
        float w = input.f_83915_;
        float h = input.f_83916_;

        // Pass 0: Brightness extraction → extractFBO
        if (uPassIndex != null) uPassIndex.m_142617_(0);
        // passIndex 0 with a zero direction marks the extraction step; each value stays set on the
        // shared shader until a later pass overwrites it.
        if (uDir != null) uDir.m_7971_(0f, 0f);
        if (uTexSize != null) uTexSize.m_7971_(w, h);
        if (uThreshold != null) uThreshold.m_5985_(THRESHOLD);
        FullscreenQuad.draw(input, extractFBO, shader);

        // Pass 1: Horizontal blur → blurFBO
        if (uPassIndex != null) uPassIndex.m_142617_(1);
        // Direction (1,0) runs the blur along x; the vertical pass below sends (0,1).
        if (uDir != null) uDir.m_7971_(1f, 0f);
        if (uTexSize != null) uTexSize.m_7971_(w, h);
        FullscreenQuad.draw(extractFBO, blurFBO, shader);

        // Pass 2: Vertical blur → extractFBO (reuse, saves one FBO)
        if (uPassIndex != null) uPassIndex.m_142617_(2);
        if (uDir != null) uDir.m_7971_(0f, 1f);
        FullscreenQuad.draw(blurFBO, extractFBO, shader);

        // Composite: scene + bloom -> output
        FullscreenQuad.blit(input, output, GL_NEAREST);
        Uniform uIntensity = compositeShader.m_173348_("intensity");
        if (uIntensity != null) uIntensity.m_5985_(INTENSITY);
        FullscreenQuad.draw(extractFBO, output, compositeShader);
    }

    private void ensureFBOs(int w, int h) {
        // Reuses the targets while extractFBO exists and the size matches: two 1920x1080 inputs in
        // a row allocate nothing, while a switch to 1280x720 frees both and builds new ones.
        if (extractFBO != null && fboW == w && fboH == h) return;
        cleanupFBOs();
        // The size is stored before creation, but a failure leaves extractFBO null, so the next
        // call retries anyway.
        fboW = w; fboH = h;
        try {
            extractFBO = new TextureTarget(w, h, false, Minecraft.f_91002_);
            blurFBO = new TextureTarget(w, h, false, Minecraft.f_91002_);
            extractFBO.m_83931_(0f, 0f, 0f, 1f);
            blurFBO.m_83931_(0f, 0f, 0f, 1f);
        } catch (Exception e) {
            LOGGER.error("Failed to create bloom FBOs", e);
            extractFBO = null; blurFBO = null;
        }
    }

    private void cleanupFBOs() {
        if (extractFBO != null) { extractFBO.m_83930_(); extractFBO = null; }
        if (blurFBO != null) { blurFBO.m_83930_(); blurFBO = null; }
    }

    @Override
    public void cleanup() { cleanupFBOs(); }
}
