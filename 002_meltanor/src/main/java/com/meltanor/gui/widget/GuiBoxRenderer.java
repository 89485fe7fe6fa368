package com.meltanor.gui.widget;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared low-level GUI box and title rendering.
 * This class owns only raw box and title pixels. Callers decide theme colors.
 */
public final class GuiBoxRenderer {
    private GuiBoxRenderer() {}

    public static void renderBox(GuiGraphics graphics, net.minecraft.client.gui.Font font,
            int x, int y, int w, int h, String title, int screenWidth, int colorSurface200, int colorSurface400, int colorPrimary) {
        // The frame is drawn first so the title pill painted afterwards sits on top of its upper
        // border.
        renderFrame(graphics, x, y, w, h, colorSurface200, colorSurface400);
        renderTitle(graphics, font, x, y, w, title, screenWidth, colorPrimary);
    }

    public static void renderFrame(GuiGraphics graphics, int x, int y, int w, int h, int colorSurface200, int colorSurface400) {
        final int titleH = 14;
        final int border = 2;

        // The frame starts halfway down the title pill
        int boxY = y + titleH / 2;
        // Shrinking the height by the same half keeps the bottom edge at y + h; e.g. y=20, h=60
        // gives boxY=27, boxH=53, bottom 80.
        int boxH = h - titleH / 2;

        // Outer border
        graphics.m_280509_(x, boxY, x + w, boxY + boxH, colorSurface400);
        // Inner fill
        graphics.m_280509_(x + border, boxY + border, x + w - border, boxY + boxH - border, colorSurface200);
    }

    public static void renderTitle(GuiGraphics graphics, net.minecraft.client.gui.Font font,
            int x, int y, int boxW, String title, int screenWidth, int colorPrimary) {
        final int titleH = 14;
        int textW = font.m_92895_(title);
        // The pill, starting 8 px in, is capped to end 4 px inside the box's right edge, but
        // never below 20 px, even for very narrow boxes.
        int maxPillW = Math.max(20, boxW - 8 - 4);
        int pillW = Math.min(textW + 10, maxPillW);
        int pillH = titleH;
        int pillX = x + 8;
        int pillY = y;
        // Keeps the pill's right edge 2 px inside the screen; e.g. screenWidth 320, pillX 300,
        // pillW 40 trims pillW to 18.
        if (pillX + pillW > screenWidth - 2) {
            pillW = screenWidth - 2 - pillX;
        }
        // Too narrow to hold text, including the negative width left by trimming when pillX is
        // already past the edge; the title is then skipped entirely.
        if (pillW < 10) {
            return;
        }

        graphics.m_280509_(pillX, pillY, pillX + pillW, pillY + pillH, colorPrimary);
        graphics.m_280588_(pillX, pillY, pillX + pillW, pillY + pillH);

        int textY = pillY + (pillH - font.f_92710_) / 2 + 1;
        // When the text is wider than the pill, textX falls left of pillX.
        int textX = pillX + (pillW - textW) / 2;
        graphics.m_280056_(font, title, textX, textY, 0xFF000000, false);
        graphics.m_280618_();
    }
}
