/*
 * Scales the input render target onto the output with a single linear-filtered framebuffer blit.
 * Only the colour buffer is copied, and the whole source rectangle is stretched to the whole
 * destination rectangle, so sizes may differ in either direction.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 上采样 Pass：使用 GL 线性过滤上采样 */
@OnlyIn(Dist.CLIENT)
public class UpsamplePass implements PostProcessPass {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpsamplePass.class);

    @Override
    public String getName() {
        return "upsample";
    }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        // 使用 glBlitFramebuffer 做线性过滤上采样
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, input.f_83920_);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, output.f_83920_);
        GL30.glBlitFramebuffer(0, 0, input.f_83915_, input.f_83916_, 0, 0, output.f_83915_, output.f_83916_, GL30.GL_COLOR_BUFFER_BIT, GL30.GL_LINEAR);
        // Rebinding the output to the combined target leaves it bound for both reading and drawing
        // once the blit is done.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, output.f_83920_);
    }
}
