package com.meltanor.client.osd;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Renders MCM tiled font text using GuiGraphics.
 * Supports both plain and outlined variants with MAX7456 grid layout.
 */
public final class McmRenderer {

    private McmRenderer() {}

    /**
     * Draw plain MCM text at MAX7456 grid scale.
     *
     * @param graphics GuiGraphics to draw onto
     * @param text     string to render (PUA codepoints or uppercase ASCII)
     * @param startX   screen X of first cell (pixels)
     * @param startY   screen Y of first cell (pixels)
     * @param cellW    pixel width per character cell
     * @param cellH    pixel height per character cell
     */
    public static void drawPlainGrid(GuiGraphics graphics, String text,
                                      float startX, float startY,
                                      float cellW, float cellH) {
        McmFontAtlas atlas = McmFontAtlas.getInstance();
        if (!atlas.isLoaded()) return;

        ResourceLocation tex = atlas.getAtlasLocation();
        int atlasW = atlas.getPlainAtlasWidth();
        int atlasH = atlas.getPlainAtlasHeight();
        // Plain glyph tiles are 12x18 source pixels in the atlas.
        int srcW = McmFontAtlas.CHAR_WIDTH;
        int srcH = McmFontAtlas.CHAR_HEIGHT;

        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.enableBlend();
        // NEAREST filtering for pixel-art crispness — override MC's GUI LINEAR default
        GlStateManager._bindTexture(RenderSystem.getShaderTexture(0));
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

        int iCellH = Math.round(cellH);
        // Each cell's width comes from its rounded edges. With cellW 10.5, edges are 0, 11, 21, 32,
        // so widths are 11, 10, 11 with no gap or overlap.
        int iy = Math.round(startY);

        for (int i = 0; i < text.length(); i++) {
            int charCode = toMcmIndex(text.charAt(i));
            // Index 32 is never drawn. Both ASCII space and 0xE020 map to it, so the cell stays
            // transparent.
            if (charCode == 32) continue; // space

            float[] uv = atlas.getPlainUV(charCode);
            int ix = Math.round(startX + i * cellW);
            int iCellW = Math.round(startX + (i + 1) * cellW) - ix;
            // UV fractions scale to whole source pixels, truncated.
            int srcX = (int)(uv[0] * atlasW);
            int srcY = (int)(uv[1] * atlasH);

            graphics.m_280411_(tex, ix, iy, iCellW, iCellH, srcX, srcY, srcW, srcH, atlasW, atlasH);
        }

        // Only blending is reset. The shader, texture and NEAREST filter stay as set.
        RenderSystem.disableBlend();
    }

    /**
     * Draw outlined MCM text at MAX7456 grid scale.
     * Outlined tiles are 14x20 source pixels (1px outline each side), scaled to match cell size.
     */
    public static void drawOutlinedGrid(GuiGraphics graphics, String text,
                                         float startX, float startY,
                                         float cellW, float cellH) {
        McmFontAtlas atlas = McmFontAtlas.getInstance();
        if (!atlas.isLoaded()) return;

        ResourceLocation tex = atlas.getOutlinedAtlasLocation();
        int atlasW = atlas.getOutlinedAtlasWidth();
        int atlasH = atlas.getOutlinedAtlasHeight();
        int srcCellW = 14;
        int srcCellH = 20;

        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.enableBlend();
        // NEAREST filtering for pixel-art crispness — override MC's GUI LINEAR default
        GlStateManager._bindTexture(RenderSystem.getShaderTexture(0));
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

        int iy = Math.round(startY);
        // Height comes from the rounded edge of the next row, so stacked rows tile without gaps.
        int nextRowY = Math.round(startY + cellH);
        int destH = nextRowY - iy;
        // Maintain fixed 1px outline scale: outline scale = destH / MAX7456 glyph height (18)
        int outlineExtX = Math.max(1, Math.round(destH / 18f));
        int outlineExtY = outlineExtX;

        for (int i = 0; i < text.length(); i++) {
            int charCode = toMcmIndex(text.charAt(i));
            if (charCode == 32) continue;

            float[] uv = atlas.getOutlinedUV(charCode);
            int ix = Math.round(startX + i * cellW);
            int nextX = Math.round(startX + (i + 1) * cellW);
            // Width comes from rounded cell edges. With cellW 10.5 the edges are 0, 11, 21, 32, so
            // widths are 11, 10, 11 with no gap or overlap.
            int destW = nextX - ix;
            int srcX = (int)(uv[0] * atlasW);
            int srcY = (int)(uv[1] * atlasH);

            // Outlined tiles include outline on all sides — render at full extent
            // with outline extenders to prevent clipping between adjacent characters
            int fullW = destW + 2 * outlineExtX;
            // Example: destW 24, destH 36, reach 2 gives 28x40 starting 2 px up-left, which is
            // exactly twice the 14x20 tile.
            int fullH = destH + 2 * outlineExtY;
            graphics.m_280411_(tex,
                ix - outlineExtX, iy - outlineExtY,
                fullW, fullH,
                srcX, srcY,
                srcCellW, srcCellH,
                atlasW, atlasH);
        }

        RenderSystem.disableBlend();
    }

    // ---- PUA codepoint → MCM struct index ----

    private static int toMcmIndex(char c) {
        // Private-use range 0xE000–0xE1FF maps to indices 0–511. Lowercase letters shift down by
        // 32, for example 'a' (97) becomes 65. Any other char is used as-is.
        if (c >= 0xE000 && c <= 0xE1FF) return c - 0xE000;
        if (c >= 'a' && c <= 'z') return c - 32;  // ASCII a-z → A-Z (no PUA exists for lowercase)
        return c; // direct ASCII (space, digits, symbols, uppercase)
    }

    /**
     * Ensure MCM data is loaded.
     */
    public static void ensureLoaded() {
        McmFontAtlas atlas = McmFontAtlas.getInstance();
        if (!atlas.isLoaded()) {
            // Loads only while the atlas reports not loaded.
            atlas.loadFromResource("/assets/meltanor/font/monocraft.mcm");
        }
    }
}
