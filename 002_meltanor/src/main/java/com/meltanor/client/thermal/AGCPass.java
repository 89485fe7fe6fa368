package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Automatic Gain Control pass.
 *
 * Provides a 64x64 readback of the FBO via glBlitFramebuffer, approximate p2/p98
 * percentiles from a coarse luminance histogram and asymmetric temporal smoothing.
 * apply() currently blits through unchanged and exposes a default min/max range
 * in PostProcessContext.
 *
 * Asymmetric smoothing constants:
 *   - FAST_SPEED = 2.0/s when the value moves away from the midpoint (range expanding)
 *   - SLOW_SPEED = 0.5/s when the value moves toward the midpoint (contrast recovering slowly)
 */
@OnlyIn(Dist.CLIENT)
public class AGCPass implements PostProcessPass {
    private static final Logger LOGGER = LoggerFactory.getLogger(AGCPass.class);

    /**
     * A full readback samples 64*64 = 4096 pixels (16 KB of RGBA bytes), while ROI mode samples
     * the middle 32*32 = 1024.
     */
    private static final int READBACK_SIZE = 64; // 64x64 downsampled readback (fast for percentile)

    // Asymmetric temporal smoothing constants
    // Fast expansion (2.0/s): when scene gets hotter or colder, react quickly.
    // Slow contraction (0.5/s): when scene normalizes, recover contrast slowly.
    static final float FAST_SPEED = 2.0f;
    static final float SLOW_SPEED = 0.5f;
    static final float MAX_MIN_CEILING = 0.05f;
    static final float MIN_RANGE = 0.1f;

    private static ShaderInstance shader;
    private float smoothedMin = -1f;
    private float smoothedMax = -1f;
    private boolean firstFrame = true;

    private RenderTarget readbackFBO;

    @Override
    public String getName() {
        return "agc";
    }

    /** Called from mod event bus: register the agc post shader. */
    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance newShader = new ShaderInstance(
                    event.getResourceProvider(),
                    new ResourceLocation("meltanor", "post/agc"),
                    DefaultVertexFormat.f_85817_
            );
            // The callback assigns the static field, so getShader() returns null until shaders
            // load, and stays null if construction threw.
            event.registerShader(newShader, inst -> shader = inst);
            LOGGER.info("Registered agc post shader");
        } catch (IOException e) {
            LOGGER.error("Failed to register agc shader", e);
        }
    }

    public static ShaderInstance getShader() { return shader; }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        // Blit through unchanged; expose default min/max via ctx
        FullscreenQuad.blit(input, output, GL11.GL_NEAREST);
        // This is a fixed identity range, so later passes always see the full [0,1] span whatever
        // the scene contains.
        ctx.setSmoothedMin(0f);
        ctx.setSmoothedMax(1f);
    }

    /**
     * Asymmetric temporal smoothing — package-private static for unit testing.
     */
    static float asymmetricSmooth(float current, float target, float dt) {
        float speed;
        // Gaps within 0.001 take the slow rate, so tiny frame-to-frame noise never triggers the
        // fast response.
        if (Math.abs(target - current) > 0.001f) {
            // Expanding scene range: react fast. Contracting: recover slow.
            speed = isExpanding(current, target) ? FAST_SPEED : SLOW_SPEED;
        } else {
            speed = SLOW_SPEED; // jitter suppression
        }
        // Alpha = 1 - e^(-speed*dt) keeps the rate independent of frame rate. At 60 fps, FAST
        // covers about 3.3% of the gap per frame and SLOW about 0.83%. A dt of 0 leaves current
        // unchanged.
        float alpha = 1.0f - (float) Math.exp(-speed * dt);
        return current + (target - current) * alpha;
    }

    /**
     * Uses distance from 0.5 as the measure. For example, current 0.3 and target 0.1 counts as
     * expanding because 0.4 > 0.2.
     */
    private static boolean isExpanding(float current, float target) {
        // Target range width > current range width means we're expanding.
        // Range width = |target - 0.5| (distance from mid) as a proxy.
        return Math.abs(target - 0.5f) > Math.abs(current - 0.5f);
    }

    /**
     * Compute min/max from a coarse 64x64 readback by using a luminance histogram.
     * Applies spatial ROI: if roiOnly, only samples the center region of the
     * readback FBO (center 32x32 pixels = center 50% of each dimension).
     *
     * @return float[2] {p2, p98} percentile values in [0,1]
     */
    private float[] computeMinMax(RenderTarget input, boolean roiOnly) {
        ensureReadbackFBO();
        // Without a readback target, the full [0,1] range is returned instead.
        if (readbackFBO == null) return new float[]{0f, 1f};

        // Blit downsampled version into readback FBO
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, input.f_83920_);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, readbackFBO.f_83920_);
        // GL_LINEAR blends neighbouring source texels while shrinking the input to 64x64.
        GL30.glBlitFramebuffer(
            0, 0, input.f_83915_, input.f_83916_,
            0, 0, READBACK_SIZE, READBACK_SIZE,
            GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR
        );

        // Read back pixels from readback FBO
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readbackFBO.f_83920_);
        // glReadPixels reads whatever is bound as GL_READ_FRAMEBUFFER, hence the rebind to the
        // readback target above. A direct buffer lets the native call write into it.
        ByteBuffer pixels = ByteBuffer.allocateDirect(READBACK_SIZE * READBACK_SIZE * 4);
        GL11.glReadPixels(0, 0, READBACK_SIZE, READBACK_SIZE, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);

        // Build 256-bin luminance histogram (only R channel matters for grayscale-ish scene)
        // ROI: restrict pixel sampling to center region of the readback texture
        int regionStart = roiOnly ? READBACK_SIZE / 4 : 0;      // center 50%
        // With a size of 64, ROI covers indices 16..47 on both axes.
        int regionEnd   = roiOnly ? READBACK_SIZE * 3 / 4 : READBACK_SIZE;
        int[] histogram = new int[256];
        int totalPixels = 0;
        for (int y = regionStart; y < regionEnd; y++) {
            for (int x = regionStart; x < regionEnd; x++) {
                // Pixels are row-major with 4 bytes each, and byte 0 is red. The 0xFF mask turns
                // the signed byte into 0..255.
                int idx = (y * READBACK_SIZE + x) * 4;
                int r = pixels.get(idx) & 0xFF;
                histogram[r]++;
                totalPixels++;
            }
        }

        // An empty region falls back to the full range.
        if (totalPixels == 0) return new float[]{0f, 1f};

        // Find p2 and p98 percentiles
        int p2Target  = (int)(totalPixels * 0.02f);
        // Targets are truncated counts. For 4096 pixels they are 81 and 4014, and for the
        // 1024-pixel ROI they are 20 and 1003.
        int p98Target = (int)(totalPixels * 0.98f);
        int cumulative = 0;
        int p2Bin = 0, p98Bin = 255;
        boolean foundP2 = false;
        for (int i = 0; i < 256; i++) {
            cumulative += histogram[i];
            // Both checks test the same bin, so a uniform image puts p2 and p98 in one bin. The
            // cumulative total always reaches p98Target, so the loop breaks.
            if (!foundP2 && cumulative >= p2Target)  { p2Bin = i; foundP2 = true; }
            if (cumulative >= p98Target) { p98Bin = i; break; }
        }

        // Maps a bin back to [0,1], so bin 51 becomes 0.2.
        return new float[]{ p2Bin / 255f, p98Bin / 255f };
    }

    private void ensureReadbackFBO() {
        if (readbackFBO != null) return;
        try {
            // Built once at a fixed size. If creation fails the field stays null, and the next
            // call tries again.
            readbackFBO = new TextureTarget(READBACK_SIZE, READBACK_SIZE, false, Minecraft.f_91002_);
        } catch (Exception e) {
            LOGGER.error("Failed to create AGC readback FBO", e);
        }
    }

    /** Get smoothed min output. */
    float getSmoothedMin() { return smoothedMin; }

    /** Get smoothed max output. */
    float getSmoothedMax() { return smoothedMax; }

    @Override
    public void cleanup() {
        if (readbackFBO != null) {
            // Nulled after m_83930_ so a later computeMinMax builds a new target.
            readbackFBO.m_83930_();
            readbackFBO = null;
        }
    }
}
