package com.meltanor.client.osd;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * Utility to render OSD text with black outline.
 *
 * OSD-styled text is rendered with the custom pixel font (meltanor:osd).
 */
public final class OsdTextRenderer {

    private OsdTextRenderer() {}

    /**
     * Both colours are ARGB with alpha 0xFF, which makes them fully opaque.
     */
    public static final int OUTLINE_COLOR = 0xFF000000;
    public static final int TEXT_COLOR = 0xFFFFFFFF;

    /** Resource location for our custom pixel font. */
    public static final ResourceLocation OSD_FONT = new ResourceLocation("meltanor", "osd");

    /** Style that forces rendering with our custom pixel font. */
    public static final Style OSD_STYLE = Style.f_131099_.m_131150_(OSD_FONT);

    /** Draws a string with black outline, with (x, y) as top-left anchor. */
    public static void drawOutlinedString(GuiGraphics graphics, Font font, String text, int x, int y) {
        // Black outline — 1px in each direction
        graphics.m_280056_(font, text, x - 1, y, OUTLINE_COLOR, false);
        // All four outline passes are drawn before the main text so that the white pass on top
        // covers their overlap at the centre.
        graphics.m_280056_(font, text, x + 1, y, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x, y - 1, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x, y + 1, OUTLINE_COLOR, false);

        // Main text
        graphics.m_280056_(font, text, x, y, TEXT_COLOR, false);
    }

    /**
     * Draws an OSD string using the custom pixel font with black outline.
     * Text is drawn at the provided (x, y) as top-left anchor.
     *
     * The centering should be done by the caller: 
     *   int x = centerX - OsdTextRenderer.osdWidth(font, text) / 2;
     */
    public static void drawOutlinedOsd(GuiGraphics graphics, Font font, String text, int x, int y) {
        // This makes five draw calls per string: four outline copies, then the white text last so
        // it sits on top.
        Component comp = Component.m_237113_(text).m_130948_(OSD_STYLE);
        Component outlineComp = Component.m_237113_(text)
                .m_130948_(OSD_STYLE.m_178520_(OUTLINE_COLOR));

        // Black outline — 1px in each direction
        graphics.m_280614_(font, outlineComp, x - 1, y, OUTLINE_COLOR, false);
        graphics.m_280614_(font, outlineComp, x + 1, y, OUTLINE_COLOR, false);
        graphics.m_280614_(font, outlineComp, x, y - 1, OUTLINE_COLOR, false);
        graphics.m_280614_(font, outlineComp, x, y + 1, OUTLINE_COLOR, false);

        // Main OSD text
        graphics.m_280614_(font, comp, x, y, TEXT_COLOR, false);
    }

    /** Returns the pixel width of OSD-styled text using the given font. */
    public static int osdWidth(Font font, String text) {
        // Measured with OSD_STYLE so the width matches what drawOutlinedOsd draws. Measuring plain
        // text would use the default font's glyph widths.
        Component comp = Component.m_237113_(text).m_130948_(OSD_STYLE);
        return font.m_92852_(comp);
    }

    /**
     * Draws OSD text at a grid position with per-character X alignment to grid cells.
     *
     * Each character's glyph is centered horizontally within its grid cell.
     *
     * @param graphics  GuiGraphics for rendering
     * @param font      Minecraft Font instance
     * @param text      The text to draw
     * @param startX    Screen X of the first character's cell left edge
     * @param startY    Screen Y of the top of the text row
     * @param cellW     Grid cell width in screen pixels
     * @param cellH     Grid cell height in screen pixels
     */
    public static void drawOsdGrid(GuiGraphics graphics, Font font, String text,
                                   float startX, float startY, float cellW, float cellH) {
        // fontScale to fit 9px MC text into one grid cell
        float fontScale = cellH / 9f;

        // Each char gets its own cell whatever its glyph width, which gives fixed-pitch placement.
        // length() counts UTF-16 units, so a surrogate pair would be split across two cells.
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            Component comp = Component.m_237113_(ch).m_130948_(OSD_STYLE);

            // Position so glyph CENTER aligns with cell center
            // cellCenter = startX + i*cellW + cellW/2
            // After fontScale, glyph drawn at x has center at: x + (fontCharWidth * fontScale) / 2
            // So desired x = cellCenter - (fontCharWidth * fontScale)/2
            // = startX + i*cellW + (cellW - fontCharWidth*fontScale)/2
            float cx = startX + i * cellW;
            // The glyph width is scaled before centring. For example, with cellW 24 and a 5 px
            // glyph at scale 2, glyphW is 10 and offsetX is (24 - 10) / 2 = 7. A glyph wider than
            // the cell gets a negative offset and spills equally on both sides.
            float glyphW = font.m_92852_(comp) * fontScale;
            float offsetX = (cellW - glyphW) / 2f;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cx + offsetX, startY, 0);
            graphics.m_280168_().m_85841_(fontScale, fontScale, 1f);
            graphics.m_280614_(font, comp, 0, 0, TEXT_COLOR, false);
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Draws OSD text at a grid position with black outline and per-character X alignment.
     */
    public static void drawOutlinedOsdGrid(GuiGraphics graphics, Font font, String text,
                                           float startX, float startY, float cellW, float cellH) {
        // Uses the same scale and centring as drawOsdGrid, so keep the two in step.
        float fontScale = cellH / 9f;

        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            Component comp = Component.m_237113_(ch).m_130948_(OSD_STYLE);
            Component outlineComp = Component.m_237113_(ch)
                    .m_130948_(OSD_STYLE.m_178520_(OUTLINE_COLOR));

            float cx = startX + i * cellW;
            float glyphW = font.m_92852_(comp) * fontScale;
            float offsetX = (cellW - glyphW) / 2f;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cx + offsetX, startY, 0);
            graphics.m_280168_().m_85841_(fontScale, fontScale, 1f);
            graphics.m_280614_(font, outlineComp, -1, 0, OUTLINE_COLOR, false);
            graphics.m_280614_(font, outlineComp, 1, 0, OUTLINE_COLOR, false);
            graphics.m_280614_(font, outlineComp, 0, -1, OUTLINE_COLOR, false);
            graphics.m_280614_(font, outlineComp, 0, 1, OUTLINE_COLOR, false);
            graphics.m_280614_(font, comp, 0, 0, TEXT_COLOR, false);
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Calculates the font scale so 9px text fills one grid row.
     * @param screenHeight  screen height in pixels
     * @param hdFontScale   not used
     * @return fontScale = screenHeight / 16 / 9
     */
    public static float calculateFontScale(int screenHeight, float hdFontScale) {
        // Example: a 720 px high screen gives cellH = 720 / 16 = 45 and a scale of 45 / 9 = 5. The
        // result does not depend on hdFontScale.
        float cellH = screenHeight / (float) OsdLayout.GRID_ROWS;
        return cellH / 9.0f;
    }
}
