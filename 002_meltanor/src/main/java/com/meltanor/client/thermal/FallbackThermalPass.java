/*
 * Post-processing pass that, in fallback mode, tints the image by scene depth. It uses the
 * meltanor post/fallback_thermal shader, with the main target's depth texture bound to sampler 1.
 * cacheDepthTexture can record the depth texture id before apply runs. apply uses that id, or
 * reads one from the current main target when no id was recorded. It copies input to output
 * unchanged when fallback mode is off, when the shader never registered, or when no positive id is
 * found. cleanup clears the recorded id.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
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

/**
 * Fallback 热成像 Pass — 仅在 FallbackManager.isFallbackMode() 时激活。
 * 通过 sampler1 绑定深度缓冲区做深度热着色。
 */
@OnlyIn(Dist.CLIENT)
public class FallbackThermalPass implements PostProcessPass {
    private static final Logger LOGGER = LoggerFactory.getLogger(FallbackThermalPass.class);

    private static ShaderInstance shader;

    /** 缓存的主 FBO 深度纹理 ID（<= 0 = 无效 / 未采集） */
    private int cachedDepthTexId = -1;

    @Override
    public String getName() { return "fallback_thermal"; }

    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance s = new ShaderInstance(
                    event.getResourceProvider(),
                    new ResourceLocation("meltanor", "post/fallback_thermal"),
                    DefaultVertexFormat.f_85817_);
            event.registerShader(s, inst -> shader = inst);
            LOGGER.info("Registered post/fallback_thermal shader");
        } catch (IOException e) {
            LOGGER.error("Failed to register post/fallback_thermal shader", e);
        }
    }

    /**
     * 采集主 FBO 的深度纹理 ID，供 apply() 使用。
     * 仅在 fallback 模式下生效。
     */
    public void cacheDepthTexture() {
        // Outside fallback mode the cached id is left untouched; apply would not use it there
        // anyway.
        if (!FallbackManager.isFallbackMode()) return;
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget mainTarget = mc.m_91385_();
        if (mainTarget != null) {
            cachedDepthTexId = mainTarget.m_83980_();
        }
    }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        if (FallbackManager.isFallbackMode() && shader != null) {
            // A positive cached id is used as it is; the main target is only read when the cache
            // holds no id.
            int depthTexId = cachedDepthTexId;
            // 如果未调用 cacheDepthTexture，尝试从当前主 FBO 采集
            if (depthTexId <= 0) {
                Minecraft mc = Minecraft.m_91087_();
                RenderTarget mainTarget = mc.m_91385_();
                if (mainTarget != null) {
                    depthTexId = mainTarget.m_83980_();
                }
            }

            // 没有有效深度纹理 —— 不绑定，直接复制输入
            if (depthTexId <= 0) {
                FullscreenQuad.blit(input, output, org.lwjgl.opengl.GL11.GL_NEAREST);
                return;
            }

            // 深度线性化参数
            Minecraft mc = Minecraft.m_91087_();
            float near = 0.05f;
            // The near plane is fixed at 0.05, while the far plane is the options value times 16;
            // for example, 12 gives 192.0.
            float far = mc.f_91066_.m_193772_() * 16.0f;
            // Missing uniforms are skipped, so the shader may leave any of these three out.
            Uniform uNear = shader.m_173348_("nearPlane");
            Uniform uFar = shader.m_173348_("farPlane");
            Uniform uAmbient = shader.m_173348_("ambientTemp");
            if (uNear != null) uNear.m_5985_(near);
            if (uFar != null) uFar.m_5985_(far);
            if (uAmbient != null) uAmbient.m_5985_(ctx.getAmbientTemp());

            // sampler1：绑定深度纹理
            RenderSystem.setShaderTexture(1, depthTexId);
            FullscreenQuad.draw(input, output, shader);
        } else {
            // Fallback mode is off or the shader is missing: plain copy with no depth tint.
            FullscreenQuad.blit(input, output, org.lwjgl.opengl.GL11.GL_NEAREST);
        }
    }

    @Override
    public void cleanup() {
        cachedDepthTexId = -1;
    }
}
