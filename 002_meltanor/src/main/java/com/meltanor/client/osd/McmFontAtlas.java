/*
 * Reads a character-map font from a classpath resource, or from a fixed game resource if that
 * lookup returns null, into per-character arrays of 216 two-bit pixel values. It then overwrites a
 * run of those characters with pixel patterns held in hex strings, and renders the list twice into
 * RGBA images. The two images become DynamicTextures whose ResourceLocations, along with the UV
 * and size helpers, let callers pick a 12x18 cell or a 14x20 outlined cell by character code. All
 * state lives in one lazily created instance, and loadFromResource must succeed before the UV and
 * size helpers give usable numbers, since they are all derived from charCount. close releases both
 * textures and drops the shared instance, so the next getInstance starts over with nothing loaded.
 */
package com.meltanor.client.osd;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Loads a .mcm CharMap font and builds a texture atlas.
 *
 * <p>MAX7456 text character: 12 x 18 pixels.</p>
 * <p>Outlined slot: 14 x 20 pixels (glyph offset by 1px, with room for a 1px black outline).</p>
 *
 * <p>Two atlases are maintained:</p>
 * <ul>
 *   <li>Plain atlas: 12x18 cells (no outline)</li>
 *   <li>Outlined atlas: 14x20 cells (black outline around white pixels)</li>
 * </ul>
 */
public final class McmFontAtlas {

    /**
     * Glyph size in pixels; every parsed or decoded character is a flat array of CHAR_WIDTH *
     * CHAR_HEIGHT = 216 values indexed py * 12 + px.
     */
    public static final int CHAR_WIDTH = 12;
    public static final int CHAR_HEIGHT = 18;
    /**
     * Cells per atlas row in both images; character code c sits at column c % 16 and row c / 16,
     * so code 65 lands at column 1, row 4.
     */
    public static final int ATLAS_COLS = 16;
    public static final int MAX_CHARS = 512;

    /**
     * Created on the first getInstance call, and again after close has set it back to null.
     */
    private static McmFontAtlas instance;

    /**
     * Filled by loadFromResource from the chained call that takes the plain DynamicTexture.
     */
    private ResourceLocation atlasLocation;
    private DynamicTexture atlasTexture;
    /**
     * Character count after logo padding, so it is at least LOGO_START + LOGO_TILES + 1 = 281 once
     * loaded; every row count, image height and UV below is derived from it.
     */
    private int charCount;
    /**
     * Guards loadFromResource so a successful load runs once per instance; it is set only after
     * both atlases are built.
     */
    private boolean loaded;
    /**
     * Suppresses repeated error logs; only a fresh instance, created after close, logs a failure
     * again.
     */
    private boolean loadFailureLogged;

    // Outlined atlas, built from the same characters as the plain one
    private ResourceLocation outlinedAtlasLocation;
    private DynamicTexture outlinedAtlasTexture;
    private static final int LOGO_START = 0xA0; // 160
    private static final int LOGO_TILES = 120;  // 24 cols × 5 rows

    /**
     * Public grid shape of the logo run; 24 × 5 = 120, which equals LOGO_TILES.
     */
    public static final int LOGO_TILE_COLS = 24;
    public static final int LOGO_TILE_ROWS = 5;
    
    /**
     * Private, so instances come only from getInstance.
     */
    private McmFontAtlas() {}

    public static McmFontAtlas getInstance() {
        if (instance == null) instance = new McmFontAtlas();
        return instance;
    }

    public boolean isLoaded() { return loaded; }
    public ResourceLocation getAtlasLocation() { return atlasLocation; }
    public ResourceLocation getOutlinedAtlasLocation() { return outlinedAtlasLocation; }
    /**
     * Zero until a load succeeds.
     */
    public int getCharCount() { return charCount; }

    /**
     * Reads and parses the font, pads and overwrites the logo codes, then builds the plain atlas
     * before the outlined one. Any exception part way leaves loaded false, so a later call starts
     * again from the top.
     */
    public void loadFromResource(String resourcePath) {
        if (loaded) return;
        try {
            // Class.getResourceAsStream resolves a path starting with '/' from the classpath root
            // and other paths relative to this class's package, and returns null rather than
            // throwing when nothing is found.
            InputStream is = McmFontAtlas.class.getResourceAsStream(resourcePath);
            // The fallback always reads meltanor:font/monocraft.mcm, whatever resourcePath held.
            // If that lookup also fails, the exception lands in the catch below and nothing is
            // loaded.
            if (is == null) {
                // Fallback: try loading from game resources (inside jar)
                ResourceLocation mcmRes = new ResourceLocation("meltanor", "font/monocraft.mcm");
                is = Minecraft.m_91087_().m_91098_()
                        .m_213713_(mcmRes).orElseThrow().m_215507_();
            }
            // parseMcm throws on a wrong header or on an eight-character line that is not binary;
            // the catch below handles both.
            List<int[]> characters = parseMcm(is);
            is.close();

            // ── Patch logo tiles: replace logo chars with embedded 2-bit patterns ──
            patchLogoTiles(characters);

            // Counted after patching, so the padding added for the logo run is included in every
            // later row and UV calculation.
            charCount = characters.size();

            // Build plain atlas (12x18 cells)
            NativeImage plainImage = buildAtlasImage(characters, false);
            // The plain image is wrapped in a DynamicTexture, and the chained call returns the
            // ResourceLocation that getAtlasLocation exposes.
            atlasTexture = new DynamicTexture(plainImage);
            atlasLocation = Minecraft.m_91087_()
                    .m_91097_()
                    .m_118490_("meltanor_osd_atlas", atlasTexture);

            // Build outlined atlas (14x20 cells: outline border on all sides)
            NativeImage outlinedImage = buildAtlasImage(characters, true);
            // Built from the same patched list, so a code maps to the same column and row in both
            // atlases; only the cell size differs.
            outlinedAtlasTexture = new DynamicTexture(outlinedImage);
            outlinedAtlasLocation = Minecraft.m_91087_()
                    .m_91097_()
                    .m_118490_("meltanor_osd_atlas_outlined", outlinedAtlasTexture);

            loaded = true;
        } catch (Exception e) {
            // On failure the atlas simply stays unloaded. Callers retry every frame, so the error
            // is logged only once.
            if (!loadFailureLogged) LogUtils.getLogger().error("Failed to load OSD font atlas from {}", resourcePath, e);
            loadFailureLogged = true;
        }
    }

    private List<int[]> parseMcm(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is, StandardCharsets.UTF_8));
        String header = reader.readLine();
        // Only the first line is checked, and after trimming it must equal the fixed header
        // string, or nothing is parsed.
        if (header == null || !header.trim().equals("MAX7456"))
            throw new IllegalArgumentException("Invalid MCM: missing MAX7456 header");

        List<int[]> characters = new ArrayList<>();
        List<Integer> charBits = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Lines of any other trimmed length, blanks included, are skipped without adding
            // values, so they don't shift the 256-value character boundaries.
            if (line.length() != 8) continue;
            for (int i = 0; i < 8; i += 2) {
                // Radix 2, so a pair with digits other than 0 or 1 throws NumberFormatException,
                // which aborts the whole load.
                int v = Integer.parseInt(line.substring(i, i + 2), 2);
                charBits.add(v);
            }
            // 256 pixels per stored character, only the first 216 (12x18) are used
            if (charBits.size() >= 256) {
                int[] pixels = new int[216];
                // Copies indexes 0 to 215; values 216 to 255 of the stored block are dropped.
                for (int i = 0; i < pixels.length && i < charBits.size(); i++) pixels[i] = charBits.get(i);
                characters.add(pixels);
                // Cleared so the next character starts at a fresh 256-value boundary.
                charBits.clear();
            }
        }
        // A final partial block is still kept if it holds at least 216 values, enough for a full
        // glyph; a shorter tail is discarded.
        if (charBits.size() >= 216) {
            int[] pixels = new int[216];
            for (int i = 0; i < pixels.length; i++) pixels[i] = charBits.get(i);
            characters.add(pixels);
        }
        reader.close();
        // A character's position in this list is the character code used by every later lookup.
        return characters;
    }

    /**
     * Build a texture atlas image.
     *
     * @param shadow if false: 12x18 cells (no border).
     *               if true:  12x18 glyph offset by 1px + 1px black outline = 14x20 cells.
     */
    private NativeImage buildAtlasImage(List<int[]> characters, boolean shadow) {
        // Ceiling division: 281 characters give (281 + 15) / 16 = 18 rows, with the last row
        // partly empty.
        int rows = (characters.size() + ATLAS_COLS - 1) / ATLAS_COLS;
        // Outlined cells add one pixel on each side: 12 + 2 = 14 wide and 18 + 2 = 20 high.
        int cellW = shadow ? (CHAR_WIDTH + 2) : CHAR_WIDTH;
        int cellH = shadow ? (CHAR_HEIGHT + 2) : CHAR_HEIGHT;
        // With 18 rows the plain image is 16 * 12 = 192 by 18 * 18 = 324 pixels, and the outlined
        // one is 16 * 14 = 224 by 18 * 20 = 360.
        int imgW = ATLAS_COLS * cellW;
        int imgH = rows * cellH;

        NativeImage image = new NativeImage(NativeImage.Format.RGBA, imgW, imgH, false);
        // Every coordinate first gets 0x00000000, so unused cells and glyph values 1 and 3 start
        // fully transparent.
        for (int y = 0; y < imgH; y++)
            for (int x = 0; x < imgW; x++)
                image.m_84988_(x, y, 0x00000000);

        // Both are opaque, with alpha in the top byte and equal colour bytes, so the order of the
        // other three channels does not matter.
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        for (int ci = 0; ci < characters.size(); ci++) {
            int[] pixels = characters.get(ci);
            int col = ci % ATLAS_COLS;
            int row = ci / ATLAS_COLS;
            // Outlined mode shifts the glyph one pixel right and down inside its cell, leaving a
            // one-pixel ring. Example: code 17 is column 1, row 1, so ox = 14 + 1 = 15 and oy = 20
            // + 1 = 21.
            int ox = col * cellW + (shadow ? 1 : 0);
            int oy = row * cellH + (shadow ? 1 : 0);

            if (shadow) {
                // Outlined: black outline border around white glyph
                for (int py = 0; py < CHAR_HEIGHT; py++) {
                    for (int px = 0; px < CHAR_WIDTH; px++) {
                        int v = pixels[py * CHAR_WIDTH + px];
                        // Only white pixels (value 2) produce outline.
                        if (v == 2) {
                            // Four neighbours only (left, right, up, down), so diagonal corners of
                            // a white stroke get no outline.
                            int[][] dirs = {{-1,0},{1,0},{0,-1},{0,1}};
                            for (int[] d : dirs) {
                                int nx = px + d[0], ny = py + d[1];
                                int imgX = ox + nx, imgY = oy + ny;
                                // Keeps writes inside this character's cell. With the one-pixel
                                // offset, a neighbour at nx = -1 lands on the cell's first column
                                // and nx = 12 lands on column 13, both still inside the 14-wide
                                // cell.
                                if (imgX >= col * cellW && imgX < (col + 1) * cellW && imgY >= row * cellH && imgY < (row + 1) * cellH) {
                                    // A neighbour turns black when it lies outside the 12x18 glyph
                                    // (in the ring) or holds transparent value 1 or 3; neighbours
                                    // of 0 are painted black and neighbours of 2 painted white by
                                    // the next pass anyway.
                                    if (nx < 0 || nx >= CHAR_WIDTH || ny < 0 || ny >= CHAR_HEIGHT
                                            || pixels[ny * CHAR_WIDTH + nx] == 1 || pixels[ny * CHAR_WIDTH + nx] == 3) {
                                        image.m_84988_(imgX, imgY, BLACK);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Draw pixels: 0=black, 2=white, 1,3=transparent
            for (int py = 0; py < CHAR_HEIGHT; py++) {
                // This pass paints only values 0 and 2, while the outline above lands only on 1, 3
                // or the ring, so the two passes never write the same pixel.
                for (int px = 0; px < CHAR_WIDTH; px++) {
                    int v = pixels[py * CHAR_WIDTH + px];
                    if (v == 0) image.m_84988_(ox + px, oy + py, BLACK);
                    else if (v == 2) image.m_84988_(ox + px, oy + py, WHITE);
                    // v==1,3 stays as already drawn (transparent or outline)
                }
            }
        }
        // Returned to loadFromResource, which wraps it in a DynamicTexture.
        return image;
    }
    
    // ── UV Helpers ───────────────────────────────────────────────────────

    /** Returns [u0, v0, u1, v1] for the 12x18 plain cell (no outline). */
    public float[] getPlainUV(int charCode) {
        // Codes below zero, or at or past charCount, fall back to 0x20 (32).
        if (charCode < 0 || charCode >= charCount) charCode = 0x20;
        int col = charCode % ATLAS_COLS;
        int row = charCode / ATLAS_COLS;
        // Recomputes the row count buildAtlasImage used, so UVs line up with the image only while
        // charCount equals the size of the list that built it.
        int atlasRows = (charCount + ATLAS_COLS - 1) / ATLAS_COLS;
        float imgW = ATLAS_COLS * CHAR_WIDTH;
        float imgH = atlasRows * CHAR_HEIGHT;
        // Float division since imgW is a float. Example with charCount 281 and code 65: column 1,
        // row 4, image 192 x 324, so u0 = 12/192 = 0.0625, u1 = 24/192 = 0.125, v0 = 72/324 ≈
        // 0.222, v1 = 90/324 ≈ 0.278.
        float u0 = (col * CHAR_WIDTH) / imgW;
        float v0 = (row * CHAR_HEIGHT) / imgH;
        float u1 = ((col + 1) * CHAR_WIDTH) / imgW;
        float v1 = ((row + 1) * CHAR_HEIGHT) / imgH;
        return new float[]{u0, v0, u1, v1};
    }

    /** Returns [u0, v0, u1, v1] for the 14x20 outlined cell. */
    public float[] getOutlinedUV(int charCode) {
        // Same fallback rule as getPlainUV.
        if (charCode < 0 || charCode >= charCount) charCode = 0x20;
        int cellW = CHAR_WIDTH + 2;  // 14
        int cellH = CHAR_HEIGHT + 2; // 20
        int col = charCode % ATLAS_COLS;
        int row = charCode / ATLAS_COLS;
        int atlasRows = (charCount + ATLAS_COLS - 1) / ATLAS_COLS;
        float imgW = ATLAS_COLS * cellW;
        float imgH = atlasRows * cellH;
        // The rectangle covers the whole 14x20 cell, ring included. Example with charCount 281 and
        // code 65: u0 = 14/224 = 0.0625, u1 = 28/224 = 0.125, v0 = 80/360 ≈ 0.222, v1 = 100/360 ≈
        // 0.278.
        float u0 = (col * cellW) / imgW;
        float v0 = (row * cellH) / imgH;
        float u1 = ((col + 1) * cellW) / imgW;
        float v1 = ((row + 1) * cellH) / imgH;
        return new float[]{u0, v0, u1, v1};
    }

    /**
     * Widths are fixed (192 plain, 224 outlined); only the heights depend on charCount.
     */
    public int getPlainAtlasWidth() { return ATLAS_COLS * CHAR_WIDTH; }
    public int getPlainAtlasHeight() {
        // Same ceiling division as buildAtlasImage, so 281 characters give 18 * 18 = 324.
        int rows = (charCount + ATLAS_COLS - 1) / ATLAS_COLS;
        return rows * CHAR_HEIGHT;
    }
    public int getOutlinedAtlasWidth() { return ATLAS_COLS * (CHAR_WIDTH + 2); }
    public int getOutlinedAtlasHeight() {
        // 281 characters give 18 * 20 = 360.
        int rows = (charCount + ATLAS_COLS - 1) / ATLAS_COLS;
        return rows * (CHAR_HEIGHT + 2);
    }

    /**
     * Releases both textures and forgets the shared instance. The next getInstance then returns a
     * new object with loaded and loadFailureLogged both false, so the font loads and can log
     * again.
     */
    public void close() {
        if (atlasTexture != null) { atlasTexture.close(); atlasTexture= null; }
        if (outlinedAtlasTexture != null) { outlinedAtlasTexture.close(); outlinedAtlasTexture = null; }
        loaded = false;
        instance = null;
    }
    
    // ── Logo tile patching ──────────────────────────────────────────
    // Replaces the logo chars (0xA0-0x117) with embedded 2-bit patterns.

    private static void patchLogoTiles(List<int[]> characters) {
        // Pad characters list so every logo index can be set
        while (characters.size() <= LOGO_START + LOGO_TILES) {
            // Grows the list until its size exceeds 280, so indexes 160 to 280 all exist; a
            // 256-character font gains 25 entries. A new int[216] is all zeros, which
            // buildAtlasImage draws as a fully black cell.
            characters.add(new int[216]); // pad with blank
        }

        // The logo is a 24x5 grid of 12x18-pixel tiles.
        // Each tile is hex; every byte holds four 2-bit pixels (high bits first),
        // row by row: pixels[py * 12 + px]

        String[] tileData = {
            "5555555555555555555555555555555555555555555555555555555555555555555555555555555550005550005550aa5550aa555080",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555000000000000aaaaaaaaaaaaaa8000",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555000000000000aaaaaaaaaaaa000000",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555000000000000aaaaaaaaaaaa02a800",
            "5555555555555555005554aa5542aa550aaa5400005554aa5554aa554000552aa2552aa2552aa200aa8a02aa28a2aa28a2aa280aa8a2",
            "5555554000002a2aaaaa2aaaa8aaaaa8aaaa000000aaaaaaaaaaaa0000008a2a8a2a288a2a2a8a28aa88a8aa8aa8aa8aa8aa8aa2aa8a",
            "555555000000aaaaa2aaaaa2aaaa8aaaaa8a000000aaaaaaaaaaaa000000aaaaaa8aaaaa2aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "555555000000aaaaa8aaaaa8aaaaa2aaaaa2000000aa2aaaaa2aaa2a2a008a28aa8a28a88a28a28a288a8a28aa8a28aa8a28aa8a28aa",
            "555555000000aaaaaaaaaaaaaaaaa8aaaaa8000000aaaaaaaaaaaa000002aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8",
            "5555550000002aaaaa2aaaaaaaaaaaaaaaaa000000a2aaaaa2aaaaa28000a22aaaa22a2aa228aaa222aaa22aaaa22aaaa22aaaa22aaa",
            "555555000000aaaa8aaaaa8aaaaa2aaaaa2a000000aaaaaaaaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "555555000000aaaaaaaaaaaaaaaaaaaaaaaa000000aaaaaaaaaaaa000000a2aaaaa28aaaa22aaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaa",
            "555555000000aa2aaaaa2aaaa8aaaaa8aaaa000000a2aaaaa2aaaaa2a000228aaa228a2a2288aa228aaa228aaa228aaa228aaa228aaa",
            "555555000000aaaaaaaaaaaaaaaaa8aaaaa8000000aaaaaaaaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "5555550000002aaaaa2aaaaaaaaaaaaaaaaa000000aaaaaaaaaaaa000000aa2aaaaa28aaaa22aaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaa",
            "555555000000aaaa2aaaaa2aaaa8aaaaa8aa000000aa8aaaaa8aaa028a80a88a2aa88a2aa88a28a88a22a88a2aa88a2aa88a2aa88a2a",
            "555555005555aa0555aaa055aaaa1aaaaa15000001aaaaa1aaaaa10002a1aaa8a82aa8a8aaa8aaaaaa2aaaaa2aaaaa2aaaaa2aaaaa2a",
            "555555555555555555555555aaaa6a5555555555555555555555555555555555555aaaaa155555155555155555155aaa155555155555",
            "555555555555555555555555555555555555555555555555555555555555555555aaaa95555555555555555555aaaaaa555555555555",
            "5555555555555555555555555555555555555555555555555555555555555555555555555555555555545554025554a8555402555548",
            "555555555555555555555555555555555555555555555555555554554002554a2a554a2a554a2a014a28a840000000028aaaa8000000",
            "5555555555555555555555555555555555555555555555550006aaa28555a28555a28554a285020004a8000042aaaaa000000000028a",
            "555555555555555555555555555555555555555555555555aaaa55555555555555001555aa1aaa001555a15555015555005555a85555",
            "555555555555555555555555555555555555555555555555555555555555555555555555a55555555555555555555555555555555555",
            "5550aa5550aa5550005550005550aa5550aa5550805550aa5550aa555000555000555555555555555555555555555555555555555555",
            "aaaaaaaaaaaa000000000000aaaaaaaaaaaa000002aaaaaaaaaaaa000000000000555015555015555015555015555015555015555215",
            "aaaaaaaaaaaa000000000000aaaaaaaaaaaaa00000aaaaaaaaaaaa000000000000555555555555555555555555555555555555555555",
            "aaaaaaaaaaaa000000000000aaaaa8aaaaa8000022aaaa80aaaa8a00002a00002a555000550aaa54aaaa54aaaa52aaaa52aaaa4aaaaa",
            "8aa8a22aa8a22aa2a2aaa2a2aa8aa2aa8aa2aa8aa2002aa2a8aaa8a8aaaaa8aaaa000000a8aaaaa2aaa0000aa02a8aa02a8aa0000aa0",
            "a2aa8aa2aa8aa2aa8aa2aa8aa2aa8aa2aa8aa22a8aa2aa8a000000aaaaaaaaaaaa000000aaaaaaa0a00aa0aa0aa0a008a0aa0aa0aa0a",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa8aaaaa2aaaaaa000000aaaaaaaaaaaa000000aaaaaa82aaaa00aa020028a882a8a882aa02",
            "8a28aa8a28aa8a28aa8a28aa8a28aa8a28aa8a28aa8a28aa2a2a00aa2aaaaa2aaa000000aa2aaaaa2802aa282a02280202282aaa282a",
            "aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaa88aaaa28aaaaa8000002aaaaaaaaaaaa000000aaaaaa800a0a828a0a800a0a8aaa0a8aaa80",
            "a22aaaa22aaaa22aaaa22aaaa22aaaa22aaaa22aaaa22aaaa28000a2aaaaa2aaaa000000a2aaaa22a00222a0aa22a0aa22a0aaa2a0aa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa8aaaaaa000000aaaaaaaaaaaa000000aaaaaa828a0a828a0a828a0a828a0a828a0a",
            "a2aaaaa2aaaaa2aaaaa2aaaaa2aaaa22aaa2a2aa8aa2aaaa000000aaaaaaaaaaaa000000aaaaaaa8000aaaa0aaaaa0aaaaa0aaaaa0aa",
            "228aaa228aaa228aaa228aaa228aaa228aaa228aaa228aaaa2a000a2aaaaa2aaaa000000a2aaaaa2a82aa2a82aa28002a28002a2a82a",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa000000aaaaaaaaaaaa000000aaaaaaa00200aa820aa0020aa0aa0aa0aa0a",
            "aa2aaaaa2aaaaa2aaaaa2aaaaa2aaaa22aaa8a2aaaaa2aaa000000aaaaaaaaaaaa000000aaaaaa2002aa20a2aa20a2a020a2a020a2aa",
            "a88a2aa88a2aa88a2aa88a2aa88a2aa88a2aa88a2aa88a2a028a80aa8aaaaa8aaa000000aa8aaa0a8a0a0a8a02008a00008a0a0a8a0a",
            "aaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaa22aaa8a2aaaaa2a0000aaaaaaaaaaaaaa000000aaaaaa20080220a8aa20a80220aa8220aa82",
            "155555155555855555855555855555855555856aaa855555855555855555855555015555a156aaa15555a15555a15555a15555a15555",
            "555555555555555555555555555555555555aaaaaa555555555555555555555555555555a55aaa555555555555555555555555555555",
            "555551555554555542555550555555555555555555555555555555555555555555555555aa5555555555555555555555555555555555",
            "42800228aaa880000294aaaa14aaa8540001555555555555555555555555555555555555555555555555555555555555555555555555",
            "aaa82aaaa840aaa854aaa85500006a555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "01555555aa95555555555555a9aa55555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555215555215555215555215555215555215555215555215555215555215555215555215555215555215555215555215555215555215",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "4aaaaa40aaaa4a00004a2aaa4a2aaa4a2aaa4a2aaa4a2aaa4a2aaa4a2aaa402aaa4aaaaa4aaaaa402aaa4a2aaa4a2aa8522aa8522aa8",
            "8aaaa08aaaaa0000008aaaaa2aaaaa2aaaaa2aaaaa2aaaaa0aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa002aaaaa2aaaaa2aaa",
            "a0a00aaaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa000008aaaaa2aaaa8",
            "82aaaaaaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa2aaaa0a8aa000000aaaaaa020aaa",
            "aa282aaa2aaa000000aa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaa002aaaaa2aaaaa2aaa",
            "8aaaa2aaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "a2a002a2aaaa000000a2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaa8a2aaa8a2aaa8a2aaa8a2aaa8a2aaa8a2aaaaa2aaaa",
            "800a00aaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa00aaaa002aaa002aaaaa2aaaaa2aaaaa2aaa002aaaaaaaaaaaaaaa",
            "2aa0aaaaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "a2a82aa2aaaa000000a2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaaa",
            "a00200aaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa2aaaaaaa88aaaa02a2a",
            "2002aaaaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa8aa8aaaaaaa",
            "0a8a0aaa8aaa000000aa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaaaa8aaa",
            "200802aaaaaa000000aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa8aaaaaaaaaaaaaaaaaaaa",
            "a15555a155550015552a15552a1aaa2a15552a15552a15552a15552a15552a15552a15552a15552a1555001555a15555a15555a156aa",
            "555555555555555555555555aa96aa555555555555555555555555555555555555555555555555555555555555555555555555aaaa5a",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555215555215555215555215555215555215555215555215555215555215555215555215555215555215555215555215555215555215",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "542aa854aaaa00002a00000a00000a00000a000000555550555555555555555555555555555555555555555555555555555555555555",
            "002aaa2aaaa82aaaa02aaaa82aaa222a08a200000a20820a0208aa000000000000500005555555555555555555555555555555555555",
            "2a0000a80000a00000a0000aa000aa800aaa802aa880aa8200aa2a02a8a002a2804aa2004a8a004a88084a80084aa0004aa0004aa008",
            "000000000000000000aaaa00aaaaa0aaaaaa0a82aaaaa82a000a8a0000aa00202aa0a20800008a0002a20a82202aa020aaa000aaa202",
            "022aaa002aaa002aaa002aa8002aa2002a88800a20a00800a00000a80000a84000aa10002a14002a15002a1555aa1555aa16aaa81555",
            "a2a2aaaa8aaa2a2aaaa82aaa20a8aa80aaaa028aa8022aaa088aaa20228a800aa8000000000000000000500001500001aaaaaa555555",
            "a2aaaaa2aaaaa2aaaaa2aaaaa2aaaaa2aaa8a2a8a2a2a20aa0880a2200282000aa000000000000000000555555555555a55555555555",
            "aaaaaaaaaaaa8aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa8aa2aaaaaa28aa282aa000000000000000000555555555555555555555555",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaa8aaaaaaaaaa88a8aa22a2a00288800a20002880000000000000000000540000540000555555555555",
            "a2aaaaa2aaa0a2a280a28a00a20800a0220080880000280000a80002a80202a01200014a00014a00054a01554a01554a55554a55554a",
            "000000000000000000000aaa00aaaa0aaaaa2aa80aaa82aaaa2a00a8a000a28000a200a08a000088080080080aa0002aa000aaa008aa",
            "000002000000000000aa0000aaa000aaaa0082aa80a82aa00a8aa000aaa8202aa8a208aa008a2a02a22a82202aa020aaa000aaa202a8",
            "aa8aaaaa8aaaaa8aaa288aaa028aa80288800a020208080000000840000040000015540015555515555515aaaa15555515555516aaa9",
            "aaaaa8a2a2a2aaaa8a2a2a2a20a82a82a0aa0882aa220a00000000000055000000000000555555555555a96555555555555555555555",
            "a15555a15555800555000555000555000555000555000555000555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555215555215555215555215555215555215555215555215555215555215555215400000555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555000000555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555000000555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555000000555555555555555555555555555555555555",
            "4aa8a84aaa204aa20042a28242a8a048aa2a48aaaa480aaa4840aa48500a485500000000555555555555555555555555555555555555",
            "2a828200000aa0a00a80202aa800a2000a8aaaa82aa802a8aaaaa0aaaa00000005000000555555555555555555555555555555555555",
            "a81555a81555a81aaaa05555a055558155a1015a060550a81a0a026040a9002800000000555555555555555555555555555555555555",
            "55555555555595a65555555515555555555595555521aaa5955555555555455555000000555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555595555555555555555555555000000555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555000000555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555000000555555555555555555555555555555555555",
            "55554a55554a55554a555552555552555554555554555555555555555555555555000000555555555555555555555555555555555555",
            "a8a82aaa2000a200a0a28280a8a0a8aa2a00aaaaaa0aaaa840aaaa500aaa550000000000555555555555555555555555555555555555",
            "8282a8000aa8a00aa8202aa000a2a00a8a81a82a0102a808aaa022aa0088000620000000555555555555555555555555555555555555",
            "1555551555551955555155495565555a8955a209aa889155228955022a55008095000000555555555555555555555555555555555555",
            "555555555555555555555555555555555555aaaa95555555255555955555555555000000555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555005555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555",
            "555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555"
        };

        // Strings replace codes in order, starting at LOGO_START. Whatever the font had at those
        // codes is discarded, and codes reached only by padding keep their all-zero arrays.
        for (int i = 0; i < tileData.length; i++) {
            int[] tile = decodeTileHex(tileData[i]);
            characters.set(LOGO_START + i, tile);
        }
    }

    /**
     * Turns a hex string into 216 two-bit values: each pair of hex digits is one byte, split into
     * four values from the top bits down. A 108-digit string fills all 216 exactly; a shorter one
     * leaves zeros at the end, and digits past the 216th value are ignored.
     */
    private static int[] decodeTileHex(String hex) {
        int[] pixels = new int[216];
        int pi = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            // Radix 16, so a byte can hold values 0 to 255.
            int b = Integer.parseInt(hex.substring(i, i + 2), 16);
            // The pi bound stops writing once 216 values are filled, even if more hex digits
            // remain.
            for (int j = 0; j < 4 && pi < pixels.length; j++) {
                // Shifts 6, 4, 2 and 0 for j = 0 to 3, then keeps the low two bits. Example: byte
                // 0x1B = 00 01 10 11 gives 0, 1, 2, 3.
                pixels[pi++] = (b >> (6 - j * 2)) & 0x3;
            }
        }
        return pixels;
    }
}
