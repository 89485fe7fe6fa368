package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downsample pass: scales the current display FBO down to the output target.
 *
 * apply() blits the input to the output with GL_LINEAR filtering.
 * A separate sensor-resolution FBO (384x288) is available via getSensorFBO().
 */
@OnlyIn(Dist.CLIENT)
public class DownsamplePass implements PostProcessPass {
    private static final Logger LOGGER = LoggerFactory.getLogger(DownsamplePass.class);

    // Sensor FBO at sensor resolution, created lazily
    private RenderTarget sensorFBO;

    @Override
    public String getName() {
        return "downsample";
    }

    /**
     * Output size comes wholly from the caller's target. GL_LINEAR blends neighbouring texels when
     * the sizes differ.
     */
    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        // Blit the full-resolution input down to the output.
        // GL_LINEAR provides basic filtering; output dimensions set by caller.
        FullscreenQuad.blit(input, output, GL11.GL_LINEAR);
    }

    /**
     * Get the sensor-resolution FBO.
     */
    RenderTarget getSensorFBO() {
        // Built on first request at a fixed 384x288, independent of input or output. Returns null
        // if creation failed, and a later call retries.
        ensureSensorFBO();
        return sensorFBO;
    }

    private void ensureSensorFBO() {
        if (sensorFBO != null) return;
        try {
            sensorFBO = new TextureTarget(
                    FBOManager.SENSOR_WIDTH,
                    FBOManager.SENSOR_HEIGHT,
                    false,
                    Minecraft.f_91002_
            );
            sensorFBO.m_83931_(0f, 0f, 0f, 1f);
        } catch (Exception e) {
            LOGGER.error("Failed to create downsample sensor FBO", e);
            sensorFBO = null;
        }
    }

    @Override
    public void cleanup() {
        if (sensorFBO != null) {
            // Nulled so a later getSensorFBO builds a fresh target.
            sensorFBO.m_83930_();
            sensorFBO = null;
        }
    }
}
