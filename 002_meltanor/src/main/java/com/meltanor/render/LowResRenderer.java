package com.meltanor.render;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.client.SignalManager;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.video.FrameFreezer;
import com.meltanor.video.FrozenFrameManager;
import com.meltanor.video.VideoResolution;
import com.meltanor.video.VideoSignalEffect;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles rendering the game at a lower resolution for that RC video look
 * Renders to a small buffer then scales up with nearest-neighbor filtering
 */
@OnlyIn(Dist.CLIENT)
public class LowResRenderer {

    private static final Logger LOGGER = LoggerFactory.getLogger(LowResRenderer.class);

    /**
     * Created eagerly when the class loads, so getInstance() never returns null and the renderer
     * is shared by all callers.
     */
    private static final LowResRenderer instance = new LowResRenderer();

    private RenderTarget lowResTarget;

    private VideoResolution baseResolution = VideoResolution.RES_25;

    private boolean enabled = false;
    private boolean shouldProcess = false;

    private boolean noSignalActive = false;

    private boolean frozenFrameMode = false;
    private java.util.UUID frozenFrameDroneId = null;

    private int lastScreenWidth = 0;
    private int lastScreenHeight = 0;
    /**
     * Starts as true, so a first frame in survival counts as a mode change and rebuilds the FBO at
     * the survival scale.
     */
    private boolean lastWasCreative = true;
    /**
     * -1 matches no real scale, so the first survival frame always forces a full blit.
     */
    private float lastSurvivalScale = -1.0f;

    private LowResRenderer() {}

    public static LowResRenderer getInstance() {
        return instance;
    }

    public void init() {
        baseResolution = FpvConfig.getVideoResolution();
        createRenderTarget();
    }

    /**
     * Get the actual scale to use. This is a LOGIC-ONLY scale — it does NOT affect
     * the physical FBO size.
     *
     * Creative:     returns baseResolution scale.
     * Survival:     distance-based quality. Close = clearer.
     */
    private float getEffectiveScale() {
        // With no player, the configured base resolution applies, the same as creative.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.m_7500_()) {
            return baseResolution.getScale();
        }
        return computeSurvivalScale(mc);
    }

    private float computeSurvivalScale(Minecraft mc) {
        int maxRange = com.meltanor.FpvConfig.getMaxRange();
        float dist = (float) SignalManager.getInstance().getDistance();

        // A non-positive distance means SignalManager has none; the drone entity's position is
        // used instead.
        if (dist <= 0) {
            UUID playerId = mc.f_91074_.m_20148_();
            Optional<DroneEntity> droneOpt = FPVMod.getActiveDrone(playerId);
            if (droneOpt.isPresent()) {
                dist = (float) droneOpt.get().m_20275_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_());
                // The value from m_20275_ is square-rooted before it is used as a distance.
                dist = (float) Math.sqrt(dist);
            } else if (FPVMod.getActiveDroneId(playerId).isPresent()) {
                // The drone is active but not loaded on this client, so it is treated as being at
                // the edge of range, which gives the lowest quality.
                dist = maxRange;
            }
        }

        // t is clamped to at most 1, and Math.max(1, maxRange) avoids dividing by zero when
        // maxRange is 0 or negative.
        float t = Math.min(1.0f, dist / Math.max(1, maxRange));
        // Linear from 0.33 at t=0 to about 0.10 at t=1. At half range, t=0.5 gives 0.33 - 0.115 =
        // 0.215, which then snaps to the nearest tier.
        float rawScale = 0.33f - 0.23000002f * t;

        return snapToResolutionScale(rawScale);
    }

    /**
     * Picks the VideoResolution whose scale is closest to rawScale among those at or below 0.33.
     * On a tie the earlier constant wins, because the comparison is strict. If no scale qualifies,
     * RES_10's scale is returned.
     */
    private float snapToResolutionScale(float rawScale) {
        VideoResolution best = VideoResolution.RES_10;
        float bestDist = Float.MAX_VALUE;
        for (VideoResolution res : VideoResolution.values()) {
            // Tiers above 0.33 are excluded because the survival FBO is sized at 0.33; a larger
            // blit would run past its edges.
            if (res.getScale() > 0.33f) continue;
            float d = Math.abs(res.getScale() - rawScale);
            if (d < bestDist) {
                bestDist = d;
                best = res;
            }
        }
        return best.getScale();
    }

    /**
     * Get the FBO physical scale. Creative uses baseResolution.
     * Survival uses fixed low scale (0.33) — distance changes only affect logic, not FBO size.
     */
    private float getFboScale() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.m_7500_()) {
            return baseResolution.getScale();
        }
        // Kept fixed so that distance tier changes never reallocate the FBO. Every snapped
        // survival scale is 0.33 or less, so it fits.
        return 0.33f;
    }

    private void createRenderTarget() {
        Minecraft mc = Minecraft.m_91087_();
        int screenWidth = mc.m_91268_().m_85441_();
        int screenHeight = mc.m_91268_().m_85442_();
        createRenderTarget(screenWidth, screenHeight);
    }

    /**
     * Create the render target for offscreen rendering
     * FBO size uses getFboScale() — survival keeps it at a fixed scale of 0.33.
     * The actual quality/visibility of the video is controlled by getEffectiveScale()
     * which only affects the logical blit size.
     */
    private void createRenderTarget(int screenWidth, int screenHeight) {
        // Rebuilds only when the size changes. Callers that change the scale must call
        // invalidate() first, or this check returns early and keeps the FBO at the old scale.
        if (lowResTarget != null && lastScreenWidth == screenWidth && lastScreenHeight == screenHeight) {
            return;
        }
        lastScreenWidth = screenWidth;
        lastScreenHeight = screenHeight;

        float maxScale = getFboScale();
        // Works out to screenWidth * scale. For 1920x1080 at 0.33 that is 633x356. Each side is at
        // least 16 px; a zero height gives NaN, which casts to 0 and is raised to 16.
        int width = Math.max(16, (int)(screenHeight * maxScale * screenWidth / screenHeight));
        int height = Math.max(16, (int)(screenHeight * maxScale));

        // The old FBO is released before a replacement is allocated.
        if (lowResTarget != null) {
            lowResTarget.m_83930_();
        }

        try {
            lowResTarget = new TextureTarget(width, height, true, Minecraft.f_91002_);
            lowResTarget.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        } catch (Exception e) {
            LOGGER.error("Failed to create render target", e);
            // After a failed creation the target stays null, and beginRender and endRender then do
            // nothing until a later rebuild succeeds.
            lowResTarget = null;
        }
    }

    /**
     * Zeroing the stored screen size makes the next createRenderTarget rebuild. Zeroing the blit
     * size forces a full blit on the next frame.
     */
    public void invalidate() {
        lastScreenWidth = 0;
        lastScreenHeight = 0;
        // Reset blit tracking so next render forces full blit
        lastBlitWidth = 0;
        lastBlitHeight = 0;
    }

    public void resize(VideoResolution resolution) {
        // Does nothing when the resolution is unchanged.
        if (resolution != baseResolution) {
            baseResolution = resolution;
            lastBlitWidth = 0;
            lastBlitHeight = 0;
            // Try immediate recreation if we have valid dimensions
            // This ensures resolution changes are applied instantly
            RenderTarget mainTarget = Minecraft.m_91087_().m_91385_();

            // Must run before createRenderTarget, or the same-size check would keep the FBO built
            // for the old resolution.
            invalidate();
            // The main target's size is used when both dimensions are positive; otherwise the
            // window size is used.
            if (mainTarget != null && mainTarget.f_83915_ > 0 && mainTarget.f_83916_ > 0) {
                createRenderTarget(mainTarget.f_83915_, mainTarget.f_83916_);
            } else {
                // Fallback to window dimensions
                createRenderTarget();
            }
        }
    }

    /**
     * These counters are only read by the log line in cycleResolution and are never reset.
     */
    private int frameCount = 0;
    private int processedFrames = 0;
    private int skippedFrames = 0;


    public void beginRender() {
        // Cleared on every frame, so endRender does work only on frames that pass the checks
        // below.
        shouldProcess = false;
        frameCount++;

        if (!enabled || lowResTarget == null) {
            skippedFrames++;
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            skippedFrames++;
            return;
        }

        shouldProcess = true;
    }

    // Track last blit dimensions - must force full blit when these change
    private int lastBlitWidth = 0;
    private int lastBlitHeight = 0;

    public void endRender() {
        if (!shouldProcess || lowResTarget == null) {
            return;
        }
        // Cleared so that a second endRender call in the same frame does nothing.
        shouldProcess = false;

        Minecraft mc = Minecraft.m_91087_();
        RenderTarget mainTarget = mc.m_91385_();

        // Frozen frame mode (skip all signal logic)
        if (frozenFrameMode && frozenFrameDroneId != null) {
            // This path returns before the FBO checks, the blit and frame capture, so the stored
            // frame is not overwritten while it is being shown.
            FrozenFrameManager.getInstance().renderFrozenFrame(frozenFrameDroneId, mainTarget);
            noSignalActive = true;
            return;
        }

        // Check if main screen size changed (window resize) — recreate FBO and reset blit state
        if (lastScreenWidth != mainTarget.f_83915_ || lastScreenHeight != mainTarget.f_83916_) {
            createRenderTarget(mainTarget.f_83915_, mainTarget.f_83916_);
            // Force full blit on next frame for new FBO
            lastBlitWidth = 0;
            lastBlitHeight = 0;
        }

        // Bail out if the FBO could not be created
        if (lowResTarget == null) {
            return;
        }

        // Check if game mode changed (creative ↔ survival) and rebuild the FBO for the new mode.
        boolean isCreative = mc.f_91074_ != null && mc.f_91074_.m_7500_();
        // Switching modes changes the FBO scale but not the screen size, so invalidate() is needed
        // to get past the same-size check.
        if (isCreative != lastWasCreative) {
            invalidate();
            lastWasCreative = isCreative;
            createRenderTarget(mainTarget.f_83915_, mainTarget.f_83916_);
            if (lowResTarget == null) return;
        }

        float signal = SignalManager.getInstance().getSignalStrength();
        float freezeSignal = SignalManager.getInstance().getFreezeSignal();

        // Use freeze signal for frame update decisions
        boolean shouldUpdate = FrameFreezer.getInstance().shouldUpdateFrame(freezeSignal);

        // Creative: per-frame blit at configured resolution.
        // Survival: per-frame blit at distance-controlled resolution.
        float scale = getEffectiveScale();
        // Check if scale changed (resolution toggle or distance change crossing a tier)
        if (!isCreative && scale != lastSurvivalScale) {
            lastBlitWidth = 0;
            lastBlitHeight = 0;
            lastSurvivalScale = scale;
        }

        // Both modes: follow the main target's aspect ratio — blit logic resolution is independent of FBO size.
        int blitWidth = Math.max(16, (int)(mainTarget.f_83916_ * scale * mainTarget.f_83915_ / mainTarget.f_83916_));
        int blitHeight = Math.max(16, (int)(mainTarget.f_83916_ * scale));

        // Force blit when logic dimensions change (survival real-time resolution switch)
        boolean forceUpdate = (lastBlitWidth == 0);

        // PERFORMANCE: Only blit to FBO when we should update the frame
        // When frozen, SKIP THIS ENTIRELY - no texture modification needed
        if (!shouldUpdate && !forceUpdate) {
            // Skip the expensive blit - just re-use the existing FBO texture
            // The texture still contains the last frame, no need to update it
            skippedFrames++;
            // Still need to re-upscale the existing frozen texture below
        } else {
            // Update the frame buffer
            processedFrames++;

            lastBlitWidth = blitWidth;
            lastBlitHeight = blitHeight;

            // Blit at LOW resolution
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainTarget.f_83920_);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, lowResTarget.f_83920_);
            // Downsamples the whole main target into the lower-left blitWidth x blitHeight corner
            // of the FBO. The rest of the FBO is never read.
            GL30.glBlitFramebuffer(
                0, 0, mainTarget.f_83915_, mainTarget.f_83916_,
                0, 0, blitWidth, blitHeight,
                GL11.GL_COLOR_BUFFER_BIT,
                GL11.GL_LINEAR
            );
        }

        // Force nearest-neighbor on the low-res texture before upscaling
        GlStateManager._bindTexture(lowResTarget.m_83975_());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

        // Upscale back to main screen using GL_NEAREST (no interpolation between pixels)
        // Determine which blit dimensions to use for upscaling
        int useWidth = shouldUpdate ? blitWidth : lastBlitWidth;
        int useHeight = shouldUpdate ? blitHeight : lastBlitHeight;

        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, lowResTarget.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, mainTarget.f_83920_);
        GL30.glBlitFramebuffer(
            0, 0, useWidth, useHeight,
            0, 0, mainTarget.f_83915_, mainTarget.f_83916_,
            GL11.GL_COLOR_BUFFER_BIT,
            GL11.GL_NEAREST
        );

        // Binds the main target for both reading and drawing, so later rendering goes back to the
        // screen.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainTarget.f_83920_);

        // Update no-signal state and capture the frame for the frozen-frame feature
        applySignalEffects(mainTarget);
    }

    /**
     * A destroyed drone returns before capture, so the frame stored for it before destruction is
     * kept.
     */
    private void applySignalEffects(RenderTarget target) {
        // Get current signal strength
        float signal = SignalManager.getInstance().getSignalStrength();

        // Check if we should show NO_SIGNAL
        noSignalActive = VideoSignalEffect.shouldShowNoSignal(signal);

        // Get the drone ID for frozen frame feature
        java.util.UUID droneId = getCurrentDroneId();

        // A destroyed drone always shows NO_SIGNAL
        if (droneId != null && FpvStatusChecker.isDroneDestroyed(droneId)) {
            noSignalActive = true;
            return;
        }

        // Capture a frame only while the drone entity is present in the client level
        if (droneId != null) {
            Minecraft mc = Minecraft.m_91087_();
            boolean entityPresent = false;
            if (mc.f_91073_ != null) {
                // Scans every client entity on each processed frame. A frame is captured only when
                // a DroneEntity with a matching UUID is loaded.
                for (Entity entity : mc.f_91073_.m_104735_()) {
                    if (entity instanceof DroneEntity d
                            && d.m_20148_().equals(droneId)) {
                        entityPresent = true;
                        break;
                    }
                }
            }
            if (entityPresent) {
                FrozenFrameManager.getInstance().captureFrame(droneId, target);
            }
        }
    }

    /**
     * Get the drone ID that the player is currently controlling or viewing.
     */
    private java.util.UUID getCurrentDroneId() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return null;

        java.util.UUID playerId = mc.f_91074_.m_20148_();

        // Check if drone is armed (piloting)
        if (FPVMod.isArmed(playerId)) {
            // An armed player with no active drone ID gets null, and the goggles are not checked.
            return FPVMod.getActiveDroneId(playerId).orElse(null);
        }

        // Check Goggles
        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        if (helmet.m_41720_() instanceof FpvGogglesItem) {
            return FpvGogglesItem.getLinkedDroneId(helmet).orElse(null);
        }

        return null;
    }

    /**
     * Render the stored frozen frame of the given drone to the main target.
     */
    public void renderFrozenFrame(java.util.UUID droneId, RenderTarget mainTarget) {
        FrozenFrameManager.getInstance().renderFrozenFrame(droneId, mainTarget);
    }

    public boolean hasFrozenFrame(java.util.UUID droneId) {
        return FrozenFrameManager.getInstance().hasFrozenFrame(droneId);
    }

    /**
     * After this, beginRender skips every frame until init() or resize() creates a new target.
     */
    public void cleanup() {
        if (lowResTarget != null) {
            lowResTarget.m_83930_();
            lowResTarget = null;
        }
        shouldProcess = false;
    }

    /**
     * Enabling resets the freezer. Disabling also leaves frozen-frame mode and forgets its drone.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            // Reset freezer state when enabling renderer
            FrameFreezer.getInstance().reset();
        } else {
            shouldProcess = false;
            frozenFrameMode = false;
            frozenFrameDroneId = null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFrozenFrameMode(boolean frozen) {
        this.frozenFrameMode = frozen;
    }

    public boolean isFrozenFrameMode() {
        return frozenFrameMode;
    }

    public void setFrozenFrameDroneId(java.util.UUID droneId) {
        this.frozenFrameDroneId = droneId;
    }

    public java.util.UUID getFrozenFrameDroneId() {
        return frozenFrameDroneId;
    }

    public void cycleResolution() {
        // next() is taken from the current base resolution, and resize applies it right away.
        resize(baseResolution.next());
        LOGGER.info("Resolution: {} | Frames: {} processed, {} skipped of {} total",
            baseResolution.getDisplayName(), processedFrames, skippedFrames, frameCount);
    }

    public VideoResolution getResolution() {
        return baseResolution;
    }

    /**
     * Check if the renderer is actively processing this frame
     */
    public boolean isRendering() {
        // True only between beginRender and endRender on a frame that passed beginRender's checks.
        return shouldProcess;
    }
}
