/*
 * Keeps one lazily created 384×288 offscreen render target for the thermal camera and limits its
 * refresh to about once every 33 ms. Callers check shouldUpdate, then wrap the scene draw in
 * beginRender and endRender. beginRender records the game's current main target, and endRender
 * rebinds that target and stamps the update time. blitToScreen copies the offscreen color image
 * into another target. cleanup releases the target and resets every field, so the next init or
 * beginRender starts from scratch. All of this state lives in the single shared instance.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FBO manager — thermal FBO + ~30Hz update throttle (only for thermal camera texture).
 */
@OnlyIn(Dist.CLIENT)
public class FBOManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(FBOManager.class);

    public static final int SENSOR_WIDTH  = 384;
    public static final int SENSOR_HEIGHT = 288;
    /**
     * 33 ms between updates gives roughly 30 refreshes per second (1000 / 33 ≈ 30.3).
     */
    private static final long THERMAL_INTERVAL_MS = 33L;

    private static final FBOManager INSTANCE = new FBOManager();

    private RenderTarget thermalFBO;
    private long lastThermalUpdate;
    /**
     * True only between a beginRender that found a target and the matching endRender; endRender
     * uses it to ignore unpaired calls.
     */
    private boolean rendering = false;
    private RenderTarget savedMainTarget;

    private FBOManager() {}

    public static FBOManager getInstance() { return INSTANCE; }

    /**
     * Initialize thermal FBO
     */
    public void init() {
        // A repeat call keeps the existing target. A failed creation leaves the field null, so the
        // next call tries again.
        if (thermalFBO != null) return;
        try {
            thermalFBO = new TextureTarget(SENSOR_WIDTH, SENSOR_HEIGHT, true, Minecraft.f_91002_);
            thermalFBO.m_83931_(0f, 0f, 0f, 1f);
            // Zero makes the first shouldUpdate return true, since any current time minus 0 is far
            // above 33.
            lastThermalUpdate = 0;
            LOGGER.info("Thermal FBO created: {}×{}", SENSOR_WIDTH, SENSOR_HEIGHT);
        } catch (Exception e) {
            LOGGER.error("Failed to create thermal FBO", e);
            thermalFBO = null;
        }
    }

    /**
     * Should the thermal camera FBO perform scene update (~30Hz)
     */
    public boolean shouldUpdate() {
        long now = System.currentTimeMillis();
        // Example: last update at 1000 ms and now 1032 gives 32, so false; at 1033 it gives 33, so
        // true. Only endRender advances the stamp, so this stays true until a render completes.
        return now - lastThermalUpdate >= THERMAL_INTERVAL_MS;
    }

    /**
     * Begin rendering world scene to thermal FBO.
     * Saves current main target, switches to thermal FBO.
     */
    public void beginRender() {
        // If creation fails it returns without setting rendering, so the following endRender does
        // nothing.
        if (thermalFBO == null) { init(); if (thermalFBO == null) return; }
        Minecraft mc = Minecraft.m_91087_();
        // Captured before the thermal target is bound so that endRender can restore it.
        savedMainTarget = mc.m_91385_();

        thermalFBO.m_83954_(Minecraft.f_91002_);

        thermalFBO.m_83947_(true);
        rendering = true;
    }

    /**
     * End rendering world scene into thermal FBO.
     * Restores main target binding.
     */
    public void endRender() {
        // Protects against an endRender with no successful beginRender, where thermalFBO could
        // still be null.
        if (!rendering) return;
        thermalFBO.m_83970_();
        // The stamp is taken after the draw, so the 33 ms interval counts from the end of one
        // render.
        lastThermalUpdate = System.currentTimeMillis();
        rendering = false;

        // Restore main target
        if (savedMainTarget != null) {
            savedMainTarget.m_83947_(true);
        }
    }

    public RenderTarget getThermalFBO() { return thermalFBO; }
    public RenderTarget getSavedMainTarget() { return savedMainTarget; }
    public boolean isRendering() { return rendering; }

    /**
     * Blit thermal FBO content to a given target via GL blit framebuffer
     */
    public void blitToScreen(RenderTarget target) {
        // Does nothing when either side is missing.
        if (thermalFBO == null || target == null) return;
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER, thermalFBO.f_83920_);
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER, target.f_83920_);
        // Source and destination rectangles each cover their own full size, so the image is
        // stretched to fit the target without filtering; only color is copied.
        org.lwjgl.opengl.GL30.glBlitFramebuffer(
                0, 0, thermalFBO.f_83915_, thermalFBO.f_83916_,
                0, 0, target.f_83915_, target.f_83916_,
                org.lwjgl.opengl.GL30.GL_COLOR_BUFFER_BIT, org.lwjgl.opengl.GL30.GL_NEAREST
        );
        // Leaves the target bound for both reading and drawing, so later draws go to it and not to
        // the thermal buffer.
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, target.f_83920_);
    }

    public void cleanup() {
        if (thermalFBO != null) {
            thermalFBO.m_83930_();
            thermalFBO = null;
        }
        rendering = false;
        savedMainTarget = null;
        lastThermalUpdate = 0;
        LOGGER.info("Thermal FBO cleaned up");
    }
}
