package com.meltanor.video;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one color buffer per drone UUID. The map is a plain HashMap and every method issues GL
 * calls, so all calls are expected from one thread.
 */
@OnlyIn(Dist.CLIENT)
public class FrozenFrameManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(FrozenFrameManager.class);
    private static final FrozenFrameManager instance = new FrozenFrameManager();

    private final Map<UUID, RenderTarget> frozenFrames = new HashMap<>();
    private int lastWidth = 0;
    private int lastHeight = 0;

    private FrozenFrameManager() {
    }

    public static FrozenFrameManager getInstance() {
        return instance;
    }

    /**
     * Capture the current source buffer into a stored framebuffer for a specific drone.
     *
     * @param droneId Drone being viewed
     * @param source Current render target to capture from
     */
    public void captureFrame(UUID droneId, RenderTarget source) {
        if (droneId == null || source == null) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        int newWidth = mc.m_91268_().m_85441_();
        int newHeight = mc.m_91268_().m_85442_();

        // If size matches and we already have a compatible buffer for this drone, reuse it
        if (newWidth == lastWidth && newHeight == lastHeight && frozenFrames.containsKey(droneId)) {
            RenderTarget existing = frozenFrames.get(droneId);
            if (existing != null && existing.f_83915_ == newWidth && existing.f_83916_ == newHeight) {
                GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
                GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, existing.f_83920_);
                // The blit scales the whole source into the whole stored buffer with nearest
                // filtering, so a source whose size differs from the window is stretched.
                GL30.glBlitFramebuffer(0, 0, source.f_83915_, source.f_83916_, 0, 0, existing.f_83915_,
                        existing.f_83916_, GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);
                // Leaves both read and draw bound to source.
                GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, source.f_83920_);
                return;
            }
        }

        lastWidth = newWidth;
        lastHeight = newHeight;

        // Create new framebuffer if needed
        RenderTarget frozen = frozenFrames.get(droneId);
        // A size mismatch frees the old buffer before its replacement is allocated.
        if (frozen == null || frozen.f_83915_ != newWidth || frozen.f_83916_ != newHeight) {
            // Release old buffer if it exists
            if (frozen != null) {
                frozen.m_83930_();
            }
            try {
                frozen = new TextureTarget(newWidth, newHeight, false, Minecraft.f_91002_);
                frozenFrames.put(droneId, frozen);
            } catch (Exception e) {
                LOGGER.error("Failed to create frozen frame target", e);
                return;
            }
        }

        // Copy the source color buffer to the frozen buffer
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, frozen.f_83920_);

        GL30.glBlitFramebuffer(0, 0, source.f_83915_, source.f_83916_,
                             0, 0, frozen.f_83915_, frozen.f_83916_,
                             GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);

        // Restore the original bindings
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, source.f_83920_);
    }

    /**
     * Blit the frozen frame to the given target.
     *
     * @param droneId Drone being viewed
     * @param destination Target to render to
     * @return true if a frame was rendered, false otherwise
     */
    public boolean renderFrozenFrame(UUID droneId, RenderTarget destination) {
        if (droneId == null || destination == null) {
            return false;
        }

        RenderTarget frozenFrame = frozenFrames.get(droneId);
        if (frozenFrame == null) {
            return false;
        }

        // Blit the frozen frame to the destination
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, frozenFrame.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destination.f_83920_);

        // Stretches to the destination's size, so a frame captured at another size is scaled
        // rather than cropped.
        GL30.glBlitFramebuffer(0, 0, frozenFrame.f_83915_, frozenFrame.f_83916_,
                             0, 0, destination.f_83915_, destination.f_83916_,
                             GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);

        // Restore bindings
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, destination.f_83920_);

        return true;
    }

    /**
     * Check if a frozen frame exists for the given drone.
     *
     * @param droneId Drone being viewed
     * @return true if we have a frozen frame available
     */
    public boolean hasFrozenFrame(UUID droneId) {
        return droneId != null && frozenFrames.containsKey(droneId);
    }

    /**
     * Release GPU buffers for any drone IDs no longer in the active set.
     */
    public void pruneStale(Set<UUID> retain) {
        // An empty map returns before retain is read.
        if (frozenFrames.isEmpty()) {
            return;
        }
        int freed = 0;
        Iterator<Map.Entry<UUID, RenderTarget>> it = frozenFrames.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, RenderTarget> e = it.next();
            if (retain.contains(e.getKey())) {
                continue;
            }
            RenderTarget rt = e.getValue();
            if (rt != null) {
                rt.m_83930_();
            }
            // Removal through the iterator avoids a ConcurrentModificationException while the map
            // is being walked.
            it.remove();
            freed++;
        }
        // Logged only when something was freed, so repeated calls with nothing stale stay silent.
        if (freed > 0) {
            LOGGER.debug("FrozenFrameManager.pruneStale: released {} stale frame(s); {} remain", freed, frozenFrames.size());
        }
    }

    /** Release the freeze framebuffer for a single drone. */
    public void clearFrame(UUID droneId) {
        if (droneId == null) {
            return;
        }
        // Unknown IDs are a no-op.
        RenderTarget rt = frozenFrames.remove(droneId);
        if (rt != null) {
            rt.m_83930_();
        }
    }

    /**
     * Clean up all frozen frame buffers for all drones.
     */
    public void cleanup() {
        // Each buffer is released before the map is cleared, since clearing drops the only
        // references held here.
        for (RenderTarget frozenFrame : frozenFrames.values()) {
            frozenFrame.m_83930_();
        }
        frozenFrames.clear();
    }
}
