/*
 * Colors the thermal image by looking each value up in one of three 256-entry color textures.
 * `apply` builds all three textures once through `ensureLUTTextures`. When the shader is
 * registered and the textures exist, it binds the texture for the palette in the context to unit 1
 * and draws. Otherwise it copies the input unchanged with a nearest-filtered blit. Each texture
 * comes from a `ColorMapper` that turns an index from 0 to 255 into RGB. `cleanup` closes the
 * textures and resets the flag, so the next `apply` builds them again.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Palette LUT color mapping post-process pass.
 *
 * Maps the grayscale input through the active thermal palette
 * (White Hot, Black Hot, or Ironbow) via a lookup table texture
 * bound to texture unit 1.
 *
 * LUT textures are generated on first use.
 */
@OnlyIn(Dist.CLIENT)
public class PaletteLUTPass implements PostProcessPass {

    private static final Logger LOGGER = LoggerFactory.getLogger(PaletteLUTPass.class);

    /**
     * Static and set by the registration callback, so all instances share it. It stays null if
     * loading threw, which sends `apply` to the blit fallback.
     */
    private static ShaderInstance shader;

    // LUT textures (256x1 RGBA)
    private DynamicTexture whiteHotTexture;
    private DynamicTexture blackHotTexture;
    private DynamicTexture ironbowTexture;
    private ResourceLocation whiteHotId;
    private ResourceLocation blackHotId;
    private ResourceLocation ironbowId;
    /**
     * Stays false if generation threw, so `ensureLUTTextures` tries again on every following
     * `apply`.
     */
    private boolean texturesGenerated = false;

    @Override
    public String getName() {
        return "palette_lut";
    }

    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance s = new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("meltanor", "post/palette_lut"),
                DefaultVertexFormat.f_85817_);
            event.registerShader(s, inst -> shader = inst);
            LOGGER.info("Registered palette_lut post shader");
        } catch (IOException e) {
            LOGGER.error("Failed to register palette_lut shader", e);
        }
    }

    public static ShaderInstance getShader() { return shader; }

    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        // Runs every frame but returns at once after the first successful generation.
        ensureLUTTextures();

        if (shader != null && texturesGenerated) {
            ResourceLocation activeLut = getLUTForPalette(ctx.getPalette());
            if (activeLut != null) {
                // Bind LUT texture to texture unit 1 (secondary input).
                RenderSystem.setShaderTexture(1, activeLut);
            }
            FullscreenQuad.draw(input, output, shader);
        } else {
            // 9728 = GL_NEAREST
            FullscreenQuad.blit(input, output, 9728);
        }
    }

    private ResourceLocation getLUTForPalette(PaletteMode palette) {
        // The switch expression covers every constant, so a new `PaletteMode` constant without a
        // case here fails to compile.
        return switch (palette) {
            case WHITE_HOT -> whiteHotId;
            case BLACK_HOT -> blackHotId;
            case IRONBOW -> ironbowId;
        };
    }

    private void ensureLUTTextures() {
        if (texturesGenerated) return;
        try {
            Minecraft mc = Minecraft.m_91087_();

            // White Hot LUT
            whiteHotTexture = createLUT(PaletteLUTPass::whiteHotColor);
            whiteHotId = mc.m_91097_().m_118490_("thermal_lut_white_hot", whiteHotTexture);

            // Black Hot LUT
            blackHotTexture = createLUT(PaletteLUTPass::blackHotColor);
            blackHotId = mc.m_91097_().m_118490_("thermal_lut_black_hot", blackHotTexture);

            // Ironbow LUT
            ironbowTexture = createLUT(PaletteLUTPass::ironbowColor);
            ironbowId = mc.m_91097_().m_118490_("thermal_lut_ironbow", ironbowTexture);

            // Set only after all three textures are created and registered, so a failure partway
            // leaves the pass on its fallback.
            texturesGenerated = true;
            LOGGER.info("Generated thermal palette LUT textures");
        } catch (Exception e) {
            LOGGER.error("Failed to generate palette LUT textures", e);
        }
    }

    private static DynamicTexture createLUT(ColorMapper mapper) {
        NativeImage image =
            new NativeImage(NativeImage.Format.RGBA, 256, 1, false);
        for (int i = 0; i < 256; i++) {
            int[] rgb = mapper.map(i);
            // Packs alpha, blue, green, red from high byte to low. For example, RGB (255, 128, 0)
            // becomes 0xFF0080FF.
            int abgr = (0xFF << 24) | (rgb[2] << 16) | (rgb[1] << 8) | rgb[0];
            image.m_84988_(i, 0, abgr);
        }
        return new DynamicTexture(image);
    }

    /** White Hot: near-black → white. Index 0 = coolest. */
    static int[] whiteHotColor(int i) {
        // The range runs from (4, 4, 6) at index 0 to (255, 250, 242) at index 255, so the colors
        // never reach pure black or pure white.
        float t = i / 255.0f;
        int r = Math.round(4 + t * 251);
        int g = Math.round(4 + t * 246);
        int b = Math.round(6 + t * 236);
        return new int[]{ r, g, b };
    }

    /** Black Hot: inverse of White Hot. */
    static int[] blackHotColor(int i) {
        // Reverses the index: index 0 returns White Hot's color at 255.
        return whiteHotColor(255 - i);
    }

    /** Ironbow: purple → blue → green → yellow → orange → red → white. */
    static int[] ironbowColor(int i) {
        float t = i / 255.0f;

        // Color stops with positions
        float[][] stops = {
            {0.00f, 80,   0,   120}, // deep purple
            {0.20f, 0,    40,  200}, // blue
            {0.40f, 0,    180, 40},  // green
            {0.60f, 220,  220, 0},   // yellow
            {0.80f, 240,  120, 0},   // orange
            {0.95f, 220,  20,  10},  // red
            {1.00f, 255,  255, 255}, // white
        };

        // Find which segment t falls in
        int seg = 0;
        // A value of t that lands exactly on a stop matches the earlier segment first. t = 0.20
        // falls in segment 0 with frac 1, giving the blue stop.
        for (int s = 0; s < stops.length - 1; s++) {
            if (t >= stops[s][0] && t <= stops[s + 1][0]) { seg = s; break; }
        }

        float segStart = stops[seg][0];
        float segEnd = stops[seg + 1][0];
        // For example, index 128 gives t ≈ 0.502, which is in the 0.40–0.60 segment with frac ≈
        // 0.510. That yields RGB (112, 200, 20).
        float frac = (t - segStart) / (segEnd - segStart);
        // Clamping keeps the interpolation inside the segment even if float rounding puts t
        // slightly outside its stops.
        frac = Math.max(0, Math.min(1, frac));

        int r = Math.round(stops[seg][1] + frac * (stops[seg + 1][1] - stops[seg][1]));
        int g = Math.round(stops[seg][2] + frac * (stops[seg + 1][2] - stops[seg][2]));
        int b = Math.round(stops[seg][3] + frac * (stops[seg + 1][3] - stops[seg][3]));

        // The last clamp keeps each channel in 0–255, because values are packed into single bytes
        // in `createLUT`.
        return new int[]{ Math.max(0, Math.min(255, r)), Math.max(0, Math.min(255, g)), Math.max(0, Math.min(255, b)) };
    }

    @FunctionalInterface
    private interface ColorMapper {
        int[] map(int index);
    }

    @Override
    public void cleanup() {
        // Setting each field to null after closing stops a second `cleanup` call from closing the
        // same texture twice.
        if (whiteHotTexture != null) { whiteHotTexture.close(); whiteHotTexture = null; }
        if (blackHotTexture != null) { blackHotTexture.close(); blackHotTexture = null; }
        if (ironbowTexture != null) { ironbowTexture.close(); ironbowTexture = null; }
        // Resetting the flag makes the next `apply` rebuild and register the textures.
        texturesGenerated = false;
    }
}
