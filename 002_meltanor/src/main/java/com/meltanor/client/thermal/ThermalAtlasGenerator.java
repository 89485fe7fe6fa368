package com.meltanor.client.thermal;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates and manages the thermal property atlas for GPU shader access.
 * <p>
 * The thermal atlas is a dedicated texture that mirrors the block texture atlas layout,
 * but instead of color, each pixel encodes thermal metadata:
 * <ul>
 *   <li>R: Temperature (thermal/heat intensity, 0-1 normalized)</li>
 *   <li>G: Emissivity (surface thermal efficiency, 0-1)</li>
 *   <li>B: Material Type (0.0–1.0 normalized)</li>
 *   <li>A: Thermal Mass (how fast it heats/cools, 0-1)</li>
 * </ul>
 */
public class ThermalAtlasGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThermalAtlasGenerator.class);

    /** The ResourceLocation for the thermal atlas texture */
    private static final ResourceLocation THERMAL_ATLAS_LOCATION =
            new ResourceLocation("meltanor", "thermal_atlas");

    /** The DynamicTexture holding the generated thermal atlas data */
    private static DynamicTexture thermalTexture;

    /** The TextureManager ResourceLocation for binding */
    private static ResourceLocation thermalTextureId;

    /** Source block atlas GL texture ID captured during generation */
    private static int sourceBlockAtlasGlId = -1;

    /**
     * Generate the thermal atlas NativeImage.
     *
     * @param blockAtlas  the block texture atlas (for UV coordinates)
     * @param atlasWidth  the atlas width in pixels
     * @param atlasHeight the atlas height in pixels
     * @return the generated thermal atlas image
     */
    public static NativeImage generate(TextureAtlas blockAtlas, int atlasWidth, int atlasHeight) {
        // Source and thermal sizes are equal here, so the alpha lookup in fillSpriteRegion maps
        // each thermal pixel to the same block-atlas pixel.
        return generate(blockAtlas, atlasWidth, atlasHeight, atlasWidth, atlasHeight);
    }

    /**
     * Generate the thermal atlas with explicit source dimensions for correct coordinate mapping.
     */
    private static NativeImage generate(TextureAtlas blockAtlas, int sourceAtlasWidth, int sourceAtlasHeight,
                                         int atlasWidth, int atlasHeight) {
        NativeImage atlas = new NativeImage(NativeImage.Format.RGBA, atlasWidth, atlasHeight, false);

        // Fill with default value (ambient temp)
        int defaultColor = encodeRGBA(ThermalRegistry.ATLAS_DEFAULT);
        // Every pixel starts as ATLAS_DEFAULT, so pixels outside any sprite, or skipped by the
        // alpha mask, keep that value.
        atlas.m_84997_(0, 0, atlasWidth, atlasHeight, defaultColor);

        // Block atlas alpha mask, used to skip transparent texture pixels
        byte[] originalAlpha = downloadAtlasAlpha(blockAtlas, sourceAtlasWidth, sourceAtlasHeight);

        int blocksProcessed = 0;
        int spritesFilled = 0;

        // One RandomSource built from the fixed value 42 is shared by every model query, so it
        // advances from block to block in registry order.
        RandomSource random = RandomSource.m_216335_(42L);
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {

            // The set merges sprites shared by several states of one block, so each region is
            // filled once per block. A sprite shared by different blocks is written by each of
            // them; the last block in registry order wins.
            Set<TextureAtlasSprite> sprites = new HashSet<>();
            for (var state : block.m_49965_().m_61056_()) {
                sprites.addAll(getAllBlockSprites(blockAtlas, state, random));
            }
            // Blocks with no valid sprite leave the atlas untouched and are not counted.
            if (sprites.isEmpty()) continue;

            ThermalProperties props = ThermalRegistry.get(block);
            int rgba = encodeRGBA(props);

            // Glass, doors and trapdoors: full-surface override (no alpha mask)
            boolean useFullOverride = props.materialType() >= 0.24f
                    && props.materialType() <= 0.26f
                    || block instanceof DoorBlock
                    || block instanceof TrapDoorBlock;

            // Blocks with a SOLID render layer also override the full surface
            // instead of following the block texture alpha mask.
            boolean useSolidFillOverride = useFullOverride
                    || usesSolidRenderType(block);

            for (TextureAtlasSprite sprite : sprites) {
                // The alpha mask is in block-atlas pixels, so both the thermal and source sizes
                // are passed for the lookup.
                fillSpriteRegion(atlas, sprite, atlasWidth, atlasHeight, rgba, originalAlpha,
                        sourceAtlasWidth, sourceAtlasHeight, useSolidFillOverride);
                spritesFilled++;
            }
            blocksProcessed++;
        }

        // Fill fluid sprites (water, lava)
        int fluidSprites = 0;
        // Fluids run after all blocks and ignore the alpha mask, so they overwrite any block data
        // in the same sprite regions. Still and flowing fluids share their block's properties; a
        // texture reported by more than one call is filled and counted again.
        fluidSprites += fillFluidSprites(atlas, blockAtlas, atlasWidth, atlasHeight, sourceAtlasWidth, sourceAtlasHeight,
                Fluids.f_76195_, ThermalRegistry.get(Blocks.f_49991_)); // Lava
        fluidSprites += fillFluidSprites(atlas, blockAtlas, atlasWidth, atlasHeight, sourceAtlasWidth, sourceAtlasHeight,
                Fluids.f_76193_, ThermalRegistry.get(Blocks.f_49990_)); // Water
        fluidSprites += fillFluidSprites(atlas, blockAtlas, atlasWidth, atlasHeight, sourceAtlasWidth, sourceAtlasHeight,
                Fluids.f_76194_, ThermalRegistry.get(Blocks.f_49991_)); // Flowing lava
        fluidSprites += fillFluidSprites(atlas, blockAtlas, atlasWidth, atlasHeight, sourceAtlasWidth, sourceAtlasHeight,
                Fluids.f_76192_, ThermalRegistry.get(Blocks.f_49990_)); // Flowing water

        LOGGER.info("Thermal atlas generated: {}x{}, {} blocks, {} sprite regions filled, {} fluid sprites",
                atlasWidth, atlasHeight, blocksProcessed, spritesFilled, fluidSprites);

        return atlas;
    }

    /**
     * Generate the thermal atlas and upload it to the GPU.
     * This must be called after block atlas textures are loaded.
     *
     * @param blockAtlas  the block texture atlas for UV mapping
     * @param atlasWidth  atlas width in pixels
     * @param atlasHeight atlas height in pixels
     */
    public static void generateAndUpload(TextureAtlas blockAtlas, int atlasWidth, int atlasHeight) {
        // Initialize thermal properties
        ThermalRegistry.registerAll();

        // Initialize heat source definitions
        HeatSourceCollector.registerHeatSources();

        // Generate the image
        NativeImage atlasImage = generate(blockAtlas, atlasWidth, atlasHeight);

        // Clean up previous texture if exists
        if (thermalTexture != null) {
            // The old texture is closed before the new one is registered under the same name.
            thermalTexture.close();
        }

        // Capture source block atlas GL texture ID
        sourceBlockAtlasGlId = blockAtlas.m_117963_();

        // Create a DynamicTexture and register it with TextureManager
        thermalTexture = new DynamicTexture(atlasImage);
        thermalTextureId = Minecraft.m_91087_().m_91097_()
                .m_118490_(THERMAL_ATLAS_LOCATION.m_135815_(), thermalTexture);

        // Set texture parameters — NEAREST filtering
        int glId = thermalTexture.m_117963_();
        // glTexParameteri acts on the bound texture, so the new texture must be bound first.
        GlStateManager._bindTexture(glId);
        // NEAREST makes each shader sample return one pixel's encoded values unmixed with
        // neighbouring pixels or sprites.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

        LOGGER.info("Thermal atlas uploaded as texture: {}", thermalTextureId);
    }

    /**
     * Get the thermal atlas texture ID for binding during rendering.
     */
    public static ResourceLocation getThermalTextureId() {
        return thermalTextureId;
    }

    /**
     * Get the DynamicTexture for direct GL access.
     */
    public static DynamicTexture getThermalTexture() {
        return thermalTexture;
    }

    /**
     * Clean up the thermal atlas texture.
     */
    public static void cleanup() {
        // Can be called more than once; afterwards both getters return null and the GL id reads
        // -1.
        if (thermalTexture != null) {
            thermalTexture.close();
            thermalTexture = null;
            thermalTextureId = null;
        }
        sourceBlockAtlasGlId = -1;
    }

    /**
     * Get the GL texture ID of the block atlas used during thermal atlas generation.
     * Returns -1 if the thermal atlas hasn't been generated yet.
     */
    public static int getSourceBlockAtlasGlId() {
        return sourceBlockAtlasGlId;
    }

    // ========== Internal Methods ==========

    /**
     * Check if any state of a block uses the SOLID render layer.
     */
    private static boolean usesSolidRenderType(Block block) {
        // Any exception while reading render types counts as not solid, so the block falls back to
        // the alpha mask.
        try {
            for (var state : block.m_49965_().m_61056_()) {
                var rt = ItemBlockRenderTypes.m_109282_(state);
                if (rt == RenderType.m_110451_()) return true; // SOLID
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Encode thermal properties as a 32-bit RGBA integer.
     * Each channel is 8-bit (0-255), mapping from normalized 0-1 properties.
     * NativeImage uses ABGR packing: (a << 24) | (b << 16) | (g << 8) | r
     *
     * @param props thermal properties to encode
     * @return packed RGBA integer (ABGR format for NativeImage/OpenGL)
     */
    static int encodeRGBA(ThermalProperties props) {
        // Inputs are expected in 0 to 1 and are not clamped here, unlike encodeWithOverrideTemp.
        int r = Math.round(props.temperature() * 255.0f);
        int g = Math.round(props.emissivity() * 255.0f);
        int b = Math.round(props.materialType() * 255.0f);
        int a = Math.round(props.thermalMass() * 255.0f);

        // Example: temperature 1.0, emissivity 0.5, materialType 0, thermalMass 1.0 give r=255,
        // g=128 (127.5 rounds up), b=0, a=255, packed as 0xFF0080FF. An alpha above 127 makes the
        // int negative, which is expected.
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * Fill a rectangular region of the atlas image with a constant color.
     * <p>
     * Unless fillAll is set, pixels whose block texture alpha is 0 are skipped
     * and keep their previous value (ATLAS_DEFAULT).
     *
     * @param atlas          the thermal atlas image
     * @param sprite         the sprite defining the UV region
     * @param atlasWidth     atlas width in pixels
     * @param atlasHeight    atlas height in pixels
     * @param rgba           the color to fill
     * @param origAlpha      block atlas alpha values, or null
     * @param sourceAtlasWidth  block atlas width in pixels (for coordinate mapping)
     * @param sourceAtlasHeight block atlas height in pixels (for coordinate mapping)
     * @param fillAll        if true, fill all pixels regardless of alpha
     */
    private static void fillSpriteRegion(NativeImage atlas, TextureAtlasSprite sprite,
                                          int atlasWidth, int atlasHeight, int rgba,
                                          byte[] origAlpha,
                                          int sourceAtlasWidth, int sourceAtlasHeight,
                                          boolean fillAll) {
        // Sprite UV coordinates are in [0,1] texture space
        int x0 = Math.round(sprite.m_118409_() * atlasWidth);
        // Rounds to the nearest pixel: u0 of 0.25 on a 1024-wide atlas gives x0 = 256. The end
        // coordinates are exclusive in the loops below.
        int y0 = Math.round(sprite.m_118411_() * atlasHeight);
        int x1 = Math.round(sprite.m_118410_() * atlasWidth);
        int y1 = Math.round(sprite.m_118412_() * atlasHeight);

        // Clamp to valid range
        x0 = Math.max(0, Math.min(x0, atlasWidth));
        // The clamps keep float error at the atlas edges in range. An empty or inverted range
        // after clamping writes nothing.
        y0 = Math.max(0, Math.min(y0, atlasHeight));
        x1 = Math.max(0, Math.min(x1, atlasWidth));
        y1 = Math.max(0, Math.min(y1, atlasHeight));

        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // A null mask, from a failed download, means every pixel of the region is written.
                if (!fillAll && origAlpha != null) {
                    // Map thermal atlas coords to block atlas coords for alpha lookup
                    int bx = Math.max(0, Math.min((int) ((x + 0.5f) / atlasWidth * sourceAtlasWidth), sourceAtlasWidth - 1));
                    int by = Math.max(0, Math.min((int) ((y + 0.5f) / atlasHeight * sourceAtlasHeight), sourceAtlasHeight - 1));
                    int idx = by * sourceAtlasWidth + bx;
                    // Only alpha exactly 0 is skipped; partly transparent pixels are filled. Bytes
                    // are signed, so an alpha of 255 reads as -1 and still counts as content.
                    if (idx >= 0 && idx < origAlpha.length && origAlpha[idx] == 0) {
                        continue; // transparent block texture pixel — skip
                    }
                }
                atlas.m_84988_(x, y, rgba);
            }
        }
    }

    /**
     * Get all unique block-atlas sprites used by a block state: the model's
     * particle sprite plus the sprites of all baked quads in every direction
     * and the unculled quads.
     *
     * @param blockAtlas the block texture atlas
     * @param state      the block state to resolve sprites for
     * @param random     the RandomSource for block model resolution
     * @return all unique TextureAtlasSprites used by this block state
     */
    private static Set<TextureAtlasSprite> getAllBlockSprites(TextureAtlas blockAtlas, BlockState state, RandomSource random) {
        // Any exception leaves the set holding whatever was collected before it; an empty set
        // makes generate skip the block.
        Set<TextureAtlasSprite> sprites = new HashSet<>();
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91304_() != null) {
                BakedModel model = mc.m_91304_().m_119430_().m_110893_(state);
                if (model != null) {
                    // Primary: the model's particle icon
                    TextureAtlasSprite particle = model.m_6160_();
                    if (isValidBlockAtlasSprite(particle, blockAtlas)) {
                        sprites.add(particle);
                    }

                    // Supplementary: collect sprites from all baked quads.
                    for (Direction dir : Direction.values()) {
                        // The loop over Direction.values() never passes null, so the null
                        // direction is queried separately below.
                        addSpritesFromQuads(model, state, dir, random, blockAtlas, sprites);
                    }
                    addSpritesFromQuads(model, state, null, random, blockAtlas, sprites);
                }
            }
        } catch (Exception ignored) {
        }
        return sprites;
    }

    /**
     * Collect all valid block-atlas sprites from quads in a given direction.
     */
    private static void addSpritesFromQuads(BakedModel model, BlockState state, Direction dir,
                                             RandomSource random, TextureAtlas blockAtlas,
                                             Set<TextureAtlasSprite> sprites) {
        // Failures are caught per direction, so one failing face does not stop the others.
        try {
            List<BakedQuad> quads = model.m_213637_(state, dir, random);
            // A null quad list is treated as empty.
            if (quads == null) return;
            for (BakedQuad quad : quads) {
                TextureAtlasSprite s = quad.m_173410_();
                if (isValidBlockAtlasSprite(s, blockAtlas)) {
                    sprites.add(s);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fill thermal atlas sprites for a fluid type (water/lava).
     * We query IClientFluidTypeExtensions to get the still/flowing textures.
     *
     * @param atlas            the thermal atlas image
     * @param blockAtlas       the block texture atlas for UV mapping
     * @param atlasWidth       atlas width in pixels
     * @param atlasHeight      atlas height in pixels
     * @param sourceAtlasWidth  block atlas width in pixels
     * @param sourceAtlasHeight block atlas height in pixels
     * @param fluid            the fluid to process (still or flowing)
     * @param props            the thermal properties to encode
     * @return number of sprite regions filled
     */
    private static int fillFluidSprites(NativeImage atlas, TextureAtlas blockAtlas,
                                         int atlasWidth, int atlasHeight,
                                         int sourceAtlasWidth, int sourceAtlasHeight,
                                         Fluid fluid, ThermalProperties props) {
        int filled = 0;
        int rgba = encodeRGBA(props);
        try {
            // Client fluid extensions may be null
            IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid);
            // A fluid without client extensions contributes no sprites.
            if (ext == null) return 0;

            // Still texture
            ResourceLocation stillLoc = ext.getStillTexture();
            if (stillLoc != null) {
                TextureAtlasSprite sprite = blockAtlas.m_118316_(stillLoc);
                if (isValidBlockAtlasSprite(sprite, blockAtlas)) {
                    // Fluid regions are filled whole, ignoring the block texture alpha.
                    fillSpriteRegion(atlas, sprite, atlasWidth, atlasHeight, rgba, null,
                            sourceAtlasWidth, sourceAtlasHeight, true);
                    filled++;
                    LOGGER.debug("Filled fluid still sprite: {} -> temp={}", stillLoc, props.temperature());
                }
            }

            // Flow texture
            ResourceLocation flowLoc = ext.getFlowingTexture();
            if (flowLoc != null) {
                TextureAtlasSprite sprite = blockAtlas.m_118316_(flowLoc);
                if (isValidBlockAtlasSprite(sprite, blockAtlas)) {
                    fillSpriteRegion(atlas, sprite, atlasWidth, atlasHeight, rgba, null,
                            sourceAtlasWidth, sourceAtlasHeight, true);
                    filled++;
                    LOGGER.debug("Filled fluid flow sprite: {} -> temp={}", flowLoc, props.temperature());
                }
            }
        } catch (Exception e) {
            // The returned count still includes sprites filled before the failure.
            LOGGER.warn("Failed to fill fluid sprites for {}: {}", fluid, e.getMessage());
        }
        return filled;
    }

    /**
     * Downloads the block atlas alpha channel from GPU to determine which pixels
     * contain actual texture content (alpha &gt; 0) vs transparent/empty space.
     *
     * @param blockAtlas  the block texture atlas whose GL texture is read
     * @param atlasWidth  atlas width in pixels
     * @param atlasHeight atlas height in pixels
     * @return alpha values (0 = transparent/empty, >0 = texture content), or null on failure
     */
    private static byte[] downloadAtlasAlpha(TextureAtlas blockAtlas, int atlasWidth, int atlasHeight) {
        try {
            // Use the block atlas's own GL texture ID
            int atlasGlId = blockAtlas.m_117963_();
            // A GL id of 0 or less means no texture, so generation proceeds without a mask.
            if (atlasGlId <= 0) {
                LOGGER.warn("Block atlas GL id is invalid ({}), alpha mask unavailable", atlasGlId);
                return null;
            }

            int totalPixels = atlasWidth * atlasHeight;
            // Four bytes per pixel at mip level 0; the given size must match the block atlas's
            // real level-0 size. A 1024x1024 atlas needs 4,194,304 bytes here and keeps 1,048,576
            // alpha bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(totalPixels * 4);
            // The block atlas stays bound after this method returns.
            GlStateManager._bindTexture(atlasGlId);
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, buf);
            byte[] alpha = new byte[totalPixels];
            for (int i = 0; i < totalPixels; i++) {
                // Absolute get(index) reads leave the buffer position unchanged.
                alpha[i] = buf.get(i * 4 + 3); // BGRA order: B=0, G=1, R=2, A=3
            }
            LOGGER.info("Downloaded block atlas alpha mask: {}x{} ({} pixels)", atlasWidth, atlasHeight, totalPixels);
            return alpha;
        } catch (Exception e) {
            LOGGER.warn("Failed to download block atlas alpha: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Sanity-check a sprite's UV coordinates: all bounds must lie within [0,1]
     * and the end must be greater than the start in both dimensions.
     */
    private static boolean isValidBlockAtlasSprite(TextureAtlasSprite sprite, TextureAtlas blockAtlas) {
        // Sprites that fail any check are skipped without filling anything.
        if (sprite == null) return false;
        // U/V start must be within the block atlas
        if (sprite.m_118409_() < 0 || sprite.m_118411_() < 0) return false;
        // A start of exactly 1 passes here but fails the final check, since the end cannot exceed
        // 1.
        if (sprite.m_118409_() > 1 || sprite.m_118411_() > 1) return false;
        // U/V end must not exceed the block atlas
        if (sprite.m_118410_() > 1 || sprite.m_118412_() > 1) return false;
        // Skip sprites with empty or inverted bounds in either dimension
        if (sprite.m_118410_() <= sprite.m_118409_() || sprite.m_118412_() <= sprite.m_118411_()) return false;
        return true;
    }

}
