package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;

/**
 * Interface for post-processing passes
 * Each pass reads from inputBuffer and writes to outputBuffer
 */
public interface PostProcessPass {

    /**
     * Get the name of this pass (for debugging)
     */
    String getName();

    /**
     * Apply this post-processing pass
     * @param inputBuffer Input framebuffer to read from
     * @param outputBuffer Output framebuffer to write to
     * @param context Post-processing context with state
     */
    void apply(RenderTarget inputBuffer, RenderTarget outputBuffer, PostProcessContext context);

    /**
     * Clean up resources
     */
    default void cleanup() {
    }
}
