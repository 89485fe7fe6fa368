/*
 * Runs a frame through a fixed chain of post-processing passes. It alternates between two
 * screen-sized targets, so each pass reads the previous pass's result and the last pass writes to
 * the caller's output. A single shared instance comes from getInstance. init builds the pass list
 * and targets once, and process refreshes the shared PostProcessContext from UniformManager,
 * ThermalState and NUCManager before running the chain. cleanup releases the passes and targets
 * and clears the initialised flag so init can run again. A second pair of targets at FBOManager's
 * sensor size is also allocated, and process does nothing until all four exist.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@OnlyIn(Dist.CLIENT)
public class ThermalPostProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThermalPostProcessor.class);
    private static final ThermalPostProcessor INSTANCE = new ThermalPostProcessor();

    /**
     * Ping-pong pair at the window's framebuffer size; the chain alternates writes between them.
     */
    private RenderTarget pingFBO;
    private RenderTarget pongFBO;
    private int fboWidth, fboHeight;

    /**
     * Fixed-size pair, created once when missing and never resized.
     */
    private RenderTarget sensorPingFBO;
    private RenderTarget sensorPongFBO;

    private final List<PostProcessPass> passes = new ArrayList<>();
    private final PostProcessContext context = new PostProcessContext();
    /**
     * Guards init against rebuilding, and process against running before init or after cleanup.
     */
    private boolean initialized = false;

    ThermalPostProcessor() {}

    public static ThermalPostProcessor getInstance() {
        return INSTANCE;
    }

    public void init() {
        // Repeated calls are ignored until cleanup resets the flag.
        if (initialized) return;

        // List order is execution order: process walks the passes from first to last.
        passes.clear();
        passes.add(new FallbackThermalPass());
        passes.add(new AtmosphericFogPass());
        passes.add(new AGCPass());
        passes.add(new DownsamplePass());
        passes.add(new GaussianBlurPass());
        passes.add(new DDEPass());
        passes.add(new UpsamplePass());
        passes.add(new DepthOfFieldPass());

        passes.add(new NETDNoisePass());
        passes.add(new FPNPass());
        passes.add(new PaletteLUTPass());
        passes.add(new VignetteDistortionPass());

        ensureFBOs();

        initialized = true;
        LOGGER.info("ThermalPostProcessor initialized with {} passes", passes.size());
    }

    public List<PostProcessPass> getPasses() {
        // A read-only view, so callers can inspect the chain but can change it only through init
        // and cleanup.
        return Collections.unmodifiableList(passes);
    }

    public PostProcessContext getContext() {
        return context;
    }

    private void ensureFBOs() {
        Minecraft mc = Minecraft.m_91087_();
        int w = mc.m_91268_().m_85441_();
        int h = mc.m_91268_().m_85442_();
        // Clamped to at least 1x1 so target creation is never given a zero or negative size.
        if (w <= 0) w = 1;
        if (h <= 0) h = 1;

        // The screen pair follows the window size, while the sensor pair only needs to exist: a
        // window resize rebuilds ping and pong but leaves the sensor pair alone.
        boolean screenChanged = (pingFBO == null || fboWidth != w || fboHeight != h);
        boolean sensorMissing = (sensorPingFBO == null);
        if (!screenChanged && !sensorMissing) return;

        if (screenChanged) {
            cleanupScreenFBOs();
            // If creation then throws, pingFBO stays null, so screenChanged is true on the next
            // call and allocation is retried.
            fboWidth = w;
            fboHeight = h;
            try {
                pingFBO = new TextureTarget(w, h, false, Minecraft.f_91002_);
                pongFBO = new TextureTarget(w, h, false, Minecraft.f_91002_);
                pingFBO.m_83931_(0f, 0f, 0f, 1f);
                pongFBO.m_83931_(0f, 0f, 0f, 1f);
            } catch (Exception e) {
                LOGGER.error("Failed to create screen-res post-processing FBOs", e);
                pingFBO = null; pongFBO = null;
            }
        }

        if (sensorMissing) {
            try {
                sensorPingFBO = new TextureTarget(FBOManager.SENSOR_WIDTH, FBOManager.SENSOR_HEIGHT, false, Minecraft.f_91002_);
                sensorPongFBO = new TextureTarget(FBOManager.SENSOR_WIDTH, FBOManager.SENSOR_HEIGHT, false, Minecraft.f_91002_);
                sensorPingFBO.m_83931_(0f, 0f, 0f, 1f);
                sensorPongFBO.m_83931_(0f, 0f, 0f, 1f);
            } catch (Exception e) {
                LOGGER.error("Failed to create sensor-res post-processing FBOs", e);
                sensorPingFBO = null; sensorPongFBO = null;
            }
        }
    }

    public void process(RenderTarget input, RenderTarget output) {
        if (!initialized || passes.isEmpty()) return;

        ensureFBOs();
        if (pingFBO == null || pongFBO == null) return;

        if (sensorPingFBO == null || sensorPongFBO == null) return;

        UniformManager um = UniformManager.getInstance();
        // The context is refreshed from current state before any pass runs, so every pass in a
        // frame sees the same values.
        context.setAmbientTemp(um.getAmbientTemp());
        context.setAtmosphericAbsorption(um.getAtmosphericAbsorption());
        context.setWeatherMod(um.getWeatherMod());
        context.setFrameCount(um.getFrameCount());
        context.setScreenWidth(fboWidth);
        context.setScreenHeight(fboHeight);
        context.setPalette(ThermalState.getInstance().getPalette());
        context.setFpnReduction(com.meltanor.client.thermal.NUCManager.getInstance().getFpnReduction());
        context.setAgcMode(ThermalState.getInstance().getAgcMode());

        // current starts at the caller's input, which no pass ever writes to; only ping, pong and
        // output are destinations.
        RenderTarget current = input;
        RenderTarget next = pingFBO;

        for (int i = 0; i < passes.size(); i++) {
            PostProcessPass pass = passes.get(i);
            boolean isLast = (i == passes.size() - 1);

            // These three passes stay in the list and still receive cleanup calls, but here they
            // are stepped over, so neither their apply nor the ping-pong swap runs for them.
            if (pass instanceof DownsamplePass || pass instanceof UpsamplePass || pass instanceof GaussianBlurPass) {
                continue;
            }

            // Nine of the twelve passes run. Fallback writes ping, fog writes pong, AGC writes
            // ping, and so on, until VignetteDistortionPass reads pong and writes straight to
            // output.
            RenderTarget dest = isLast ? output : next;
            pass.apply(current, dest, context);

            if (!isLast) {
                current = dest;
                // Flips to whichever of the pair was not just written, so the next pass never
                // reads and writes the same target.
                next = (dest == pingFBO) ? pongFBO : pingFBO;
            }
        }
    }

    /**
     * Each pass releases its own resources before the list is dropped, and resetting the flag lets
     * a later init rebuild everything.
     */
    public void cleanup() {
        for (PostProcessPass pass : passes) {
            pass.cleanup();
        }
        passes.clear();
        cleanupScreenFBOs();
        cleanupSensorFBOs();
        initialized = false;
    }

    private void cleanupScreenFBOs() {
        if (pingFBO != null) { pingFBO.m_83930_(); pingFBO = null; }
        if (pongFBO != null) { pongFBO.m_83930_(); pongFBO = null; }
    }

    private void cleanupSensorFBOs() {
        if (sensorPingFBO != null) { sensorPingFBO.m_83930_(); sensorPingFBO = null; }
        if (sensorPongFBO != null) { sensorPongFBO.m_83930_(); sensorPongFBO = null; }
    }

    public boolean isReady() {
        // True only after init and with all four targets allocated, which matches the conditions
        // process checks before drawing.
        return initialized && pingFBO != null && pongFBO != null && sensorPingFBO != null && sensorPongFBO != null;
    }
}
