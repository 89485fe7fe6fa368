/*
 * Holds one static, process-wide frame count that callers bump with increment and read with get.
 */
package com.meltanor.render;

/**
 * Shared frame counter.
 */
public final class FrameCounter {
    private static long frameId = 0;

    private FrameCounter() {
        // Prevent instantiation
    }

    public static void increment() {
        frameId++;
    }

    public static long get() {
        return frameId;
    }
}
