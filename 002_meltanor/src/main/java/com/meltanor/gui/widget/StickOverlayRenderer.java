/*
 * Static drawing helpers for a stick-input setup screen: a square stick grid with a position dot,
 * a bordered progress bar, pulsing direction arrows, and "Listening"/"Detected!" text. It also has
 * parametric paths, a spiral and a square, that map an animation fraction t to normalized
 * positions. Nothing is stored between calls. Animation depends only on the time or start
 * timestamp the caller passes in.
 */
package com.meltanor.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Stick overlay rendering.
 */
public class StickOverlayRenderer {

    // Color constants
    private static final int BG_COLOR           = 0xFF000000;
    private static final int BORDER_COLOR       = 0xFFFFFFFF;
    private static final int UNSELECTED_COLOR   = 0xFF808080;
    private static final int DOT_COLOR          = 0xFFFFFFFF;
    private static final int ARROW_COLOR_BASE   = 0x00FFFFFF;
    private static final int DOT_OUTLINE       = 0xFF000000;

    public enum Direction { UP, DOWN, LEFT, RIGHT, CENTER }

    /**
     * Renders the stick position indicator with crosshair.
     */
    public static void renderStickGrid(GuiGraphics graphics, int x, int y, int size,
                                        float stickX, float stickY, boolean selected) {
        // Integer halving drops a pixel for odd sizes: a size of 21 gives half 10, so the box
        // spans 20 px.
        int half = size / 2;
        int left = x - half;
        int top  = y - half;
        int right  = x + half;
        int bottom = y + half;

        int activeColor = selected ? DOT_COLOR : UNSELECTED_COLOR;

        graphics.m_280509_(left, top, right, bottom, BG_COLOR);
        drawRect(graphics, left, top, right, bottom, activeColor);
        graphics.m_280656_(left, right - 1, y, activeColor);
        graphics.m_280315_(x, top, bottom - 1, activeColor);

        // The dot is inset 4 px from the edge, and Y is negated because screen y grows downward.
        // For size 40, half is 20, so stickX 1 puts the dot at x+16 and stickY 1 puts it at y-16.
        int dotX = x + (int) (stickX * (half - 4));
        int dotY = y - (int) (stickY * (half - 4));
        // A 5x5 dark square is drawn first and the 3x3 colored dot on top, leaving a 1 px outline.
        graphics.m_280509_(dotX - 2, dotY - 2, dotX + 3, dotY + 3, DOT_OUTLINE);
        graphics.m_280509_(dotX - 1, dotY - 1, dotX + 2, dotY + 2, activeColor);
    }

    /**
     * Renders a horizontal progress bar with fill.
     */
    public static void renderProgressBar(GuiGraphics graphics, int x, int y, int barWidth, int barHeight, float progress) {
        graphics.m_280509_(x, y, x + barWidth, y + barHeight, BG_COLOR);
        // The fill width is truncated: a barWidth of 100 with progress 0.456 gives 45 px.
        graphics.m_280509_(x, y, x + (int) (barWidth * progress), y + barHeight, DOT_COLOR);
        drawRect(graphics, x, y, x + barWidth, y + barHeight, BORDER_COLOR);
    }

    /**
     * Right and bottom are exclusive, so the edges are drawn at right-1 and bottom-1, inside the
     * filled area.
     */
    private static void drawRect(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280656_(left, right - 1, top, color);
        graphics.m_280656_(left, right - 1, bottom - 1, color);
        graphics.m_280315_(left, top, bottom - 1, color);
        graphics.m_280315_(right - 1, top, bottom - 1, color);
    }

    /**
     * Renders animated arrow overlay for a given direction.
     */
    public static void renderAnimatedArrow(GuiGraphics graphics, int x, int y,
                                           Direction dir, float time) {
        // pulse runs from 0 to 1 with a period of 2π/3.5 time units. Alpha goes from 0x78 to
        // 0x78+0x87 = 0xFF, and the arrow slides outward 0 to 3 px.
        float pulse = (float)(Math.sin(time * 3.5) * 0.5 + 0.5);
        int alpha = (int) (0x78 + pulse * 0x87);
        int color = (alpha << 24) | 0xFFFFFF;
        int arrowSize = 6;
        int offset = (int) (pulse * 3);

        switch (dir) {
            case UP -> drawTriangle(graphics, x, y - 14 - offset, arrowSize, Direction.UP, color);
            case DOWN -> drawTriangle(graphics, x, y + 14 + offset, arrowSize, Direction.DOWN, color);
            case LEFT -> drawTriangle(graphics, x - 14 - offset, y, arrowSize, Direction.LEFT, color);
            case RIGHT -> drawTriangle(graphics, x + 14 + offset, y, arrowSize, Direction.RIGHT, color);
            case CENTER -> {
                // The center square's half-size grows from 3 to 5 with the pulse.
                int s = 3 + (int)(pulse * 2);
                graphics.m_280509_(x - s, y - s, x + s, y + s, color);
            }
        }
    }

    /**
     * The tip sits at (x, y), and each of the size rows widens by 1 px on both sides away from the
     * tip. A size of 6 gives a base 11 px wide, five pixels behind the tip, so UP widens downward
     * and points up.
     */
    private static void drawTriangle(GuiGraphics graphics, int x, int y, int size, Direction dir, int color) {
        switch (dir) {
            case UP -> {
                for (int i = 0; i < size; i++) {
                    graphics.m_280656_(x - i, x + i, y + i, color);
                }
            }
            case DOWN -> {
                for (int i = 0; i < size; i++) {
                    graphics.m_280656_(x - i, x + i, y - i, color);
                }
            }
            case LEFT -> {
                for (int i = 0; i < size; i++) {
                    graphics.m_280315_(x + i, y - i, y + i, color);
                }
            }
            case RIGHT -> {
                for (int i = 0; i < size; i++) {
                    graphics.m_280315_(x - i, y - i, y + i, color);
                }
            }
        }
    }

    /**
     * Renders animated "Listening..." dots text.
     */
    public static void renderListeningDots(GuiGraphics graphics, int x, int y, long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        // The dot count cycles 0, 1, 2, 3, changing every 400 ms, so one full cycle takes 1.6 s.
        int dotCount = (int)((elapsed / 400) % 4);
        String dots = ".".repeat(dotCount);
        graphics.m_280488_(Minecraft.m_91087_().f_91062_, "Listening" + dots, x, y, 0x888888);
    }

    /**
     * Renders "Detected!" text.
     */
    public static void renderDetected(GuiGraphics graphics, int x, int y) {
        graphics.m_280488_(Minecraft.m_91087_().f_91062_, "Detected!", x, y, 0xFFFFFF);
    }

    /**
     * Calculates spiral position for an animation.
     */
    public static float getSpiralX(float t) {
        // The spiral makes two turns as t goes from 0 to 1, while its radius shrinks linearly from
        // 0.8 to 0. At t=0.25, the angle is π and the radius is 0.75*0.8, so x=-0.6.
        float angle = t * (float) Math.PI * 4;
        float radius = 1.0f - t;
        return (float) Math.cos(angle) * radius * 0.8f;
    }

    public static float getSpiralY(float t) {
        float angle = t * (float) Math.PI * 4;
        float radius = 1.0f - t;
        return (float) Math.sin(angle) * radius * 0.8f;
    }

    /**
     * Calculates square box position for an animation.
     */
    public static float getBoxX(float t) {
        // Together with getBoxY, this traces the unit square (0,0)→(1,0)→(1,1)→(0,1)→back, one
        // edge per quarter of t. At t=0.6, x=1-0.1*4=0.6 and y=1.
        if (t < 0.25f) return t * 4;
        else if (t < 0.5f) return 1.0f;
        else if (t < 0.75f) return 1.0f - (t - 0.5f) * 4;
        else return 0.0f;
    }

    public static float getBoxY(float t) {
        if (t < 0.25f) return 0.0f;
        else if (t < 0.5f) return (t - 0.25f) * 4;
        else if (t < 0.75f) return 1.0f;
        else return 1.0f - (t - 0.75f) * 4;
    }
}
