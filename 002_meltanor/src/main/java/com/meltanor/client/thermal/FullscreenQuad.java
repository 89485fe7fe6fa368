package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL30;

/**
 * Shared fullscreen-quad rendering utility for post-processing passes.
 *
 * Any post-process effect that needs to read from one FBO and write to another
 * uses this class to avoid duplicating boilerplate rendering code.
 *
 * The quad is drawn in pixel coordinates via a dedicated orthographic projection,
 * and model-view is reset so the input is not affected by the current camera.
 */
@OnlyIn(Dist.CLIENT)
public final class FullscreenQuad {

    private FullscreenQuad() {}

    /**
     * Draw a fullscreen quad that samples {@code source}'s color attachment
     * and writes through {@code shader} into {@code dest}.
     *
     * <p>The shader must accept POSITION_TEX format and declare a {@code Sampler0}
     * sampler uniform for the input texture.</p>
     *
     * @param source        Input FBO (color texture used as shader input)
     * @param dest          Output FBO (shader writes here)
     * @param shader        Shader instance to bind (must use POSITION_TEX vertex format)
     */
    public static void draw(RenderTarget source, RenderTarget dest, ShaderInstance shader) {
        dest.m_83947_(true);

        // Set shader
        RenderSystem.setShader(() -> shader);

        // Bind the input texture
        RenderSystem.setShaderTexture(0, source.m_83975_());

        // Disable state that could interfere
        RenderSystem.disableDepthTest();
        // With depth testing, depth writes and blending off, the shader output replaces dest's
        // pixels. This state is not restored when the draw ends.
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();

        // Reset model-view to identity so the quad is unaffected by the view matrix
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_166856_();
        RenderSystem.applyModelViewMatrix();

        // Orthographic projection covering the destination in pixel coordinates
        Matrix4f ortho = new Matrix4f()
            .setOrtho(0.0f, dest.f_83915_, 0.0f, dest.f_83916_, -1.0f, 1.0f);
        // The projection is replaced and not restored here. Callers that render afterwards must
        // set their own projection.
        RenderSystem.setProjectionMatrix(ortho, VertexSorting.f_276633_);

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // UVs run from (0,0) to (1,1), so the whole source texture is stretched over dest even
        // when their sizes differ.
        buf.m_5483_(0.0, 0.0, 0.0).m_7421_(0.0f, 0.0f).m_5752_();
        buf.m_5483_((float) dest.f_83915_, 0.0, 0.0).m_7421_(1.0f, 0.0f).m_5752_();
        buf.m_5483_((float) dest.f_83915_, (float) dest.f_83916_, 0.0).m_7421_(1.0f, 1.0f).m_5752_();
        buf.m_5483_(0.0, (float) dest.f_83916_, 0.0).m_7421_(0.0f, 1.0f).m_5752_();
        BufferUploader.m_231202_(buf.m_231175_());

        // Pop model-view matrix
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();

        dest.m_83970_();
    }

    /**
     * Blit a color texture from one FBO to another using glBlitFramebuffer.
     *
     * @param source  Source FBO
     * @param dest    Destination FBO
     * @param filter  GL_NEAREST or GL_LINEAR for the scaling filter
     */
    public static void blit(RenderTarget source, RenderTarget dest, int filter) {
        // Copies color only, scaling with filter when the two sizes differ.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, dest.f_83920_);
        GL30.glBlitFramebuffer(
            0, 0, source.f_83915_, source.f_83916_,
            0, 0, dest.f_83915_, dest.f_83916_,
            GL30.GL_COLOR_BUFFER_BIT,
            filter
        );
        // Binding GL_FRAMEBUFFER sets both read and draw to dest, so later GL calls act on dest
        // and source is no longer bound for reading.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, dest.f_83920_);
    }
}
