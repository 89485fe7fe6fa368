package com.meltanor.client.thermal;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton responsible for updating the live thermal atlas texture with
 * temperature overrides for active heat sources.
 * <p>
 * Reads the current {@link ThermalStateManager#getActiveBlocks()} map, patches the
 * CPU-side {@link NativeImage} with per-block temperature values, and uploads the
 * image to the GPU via {@link DynamicTexture#m_117985_()}.
 */
@OnlyIn(Dist.CLIENT)
public class ThermalAtlasUpdater {

    /** Logger for thermal atlas updates */
    private static final Logger LOGGER = LoggerFactory.getLogger(ThermalAtlasUpdater.class);

    /** Singleton instance */
    private static final ThermalAtlasUpdater INSTANCE = new ThermalAtlasUpdater();

    /**
     * Block types that received temperature overrides in the most recent update.
     * Used to detect when a block leaves the active set so we can restore its
     * base thermal value in the next atlas update.
     */
    private final Set<Block> previouslyOverridden = new HashSet<>();

    /** Private constructor — use {@link #getInstance()} */
    private ThermalAtlasUpdater() {
    }

    /**
     * Get the singleton instance.
     *
     * @return the ThermalAtlasUpdater singleton
     */
    public static ThermalAtlasUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * Update the thermal atlas texture with the current active temperature
     * overrides.
     *
     * @param level the current client-side level (used for block state lookups)
     */
    public void update(Level level) {
        DynamicTexture tex = ThermalAtlasGenerator.getThermalTexture();
        // Nothing happens until the generator has produced a texture with a CPU-side image.
        if (tex == null || tex.m_117991_() == null) return;

        Minecraft mc = Minecraft.m_91087_();
        TextureAtlas blockAtlas = mc.m_91304_().m_119428_(
                TextureAtlas.f_118259_);
        if (blockAtlas == null) return;

        NativeImage image = tex.m_117991_();
        int atlasWidth = image.m_84982_();
        int atlasHeight = image.m_85084_();

        // ── Snapshot active blocks ──
        ThermalStateManager stateManager = ThermalStateManager.getInstance();
        Map<BlockPos, Float> activeBlocks = stateManager.getActiveBlocks();

        // Tracking is per Block type, not per position. Every position of one block shares its
        // sprite region, so one active position changes the atlas for all of that block, and with
        // several active positions the last one iterated sets the value.
        Set<Block> currentlyOverridden = new HashSet<>();

        // ── Apply temperature overrides for active heat sources ──
        for (var entry : activeBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            float overrideTemp = entry.getValue();

            BlockState blockState = level.m_8055_(pos);
            Block block = blockState.m_60734_();

            ThermalProperties baseProps = ThermalRegistry.get(block);

            // Only the particle sprite is patched; other quad sprites the generator filled for
            // this block keep their base values.
            TextureAtlasSprite sprite = getBlockSprite(blockState);
            if (sprite == null) continue;

            // Encode with overridden temperature
            int rgba = encodeWithOverrideTemp(baseProps, overrideTemp);
            fillSpriteRegion(image, sprite, atlasWidth, atlasHeight, rgba);

            currentlyOverridden.add(block);
        }

        // ── Restore base thermal values for blocks that left the active set ──
        for (Block block : previouslyOverridden) {
            if (currentlyOverridden.contains(block)) continue;

            ThermalProperties baseProps = ThermalRegistry.get(block);
            // Restoration uses the sprite of the block's default state, not necessarily that of
            // the state that was patched.
            TextureAtlasSprite sprite = getBlockSprite(block.m_49966_());
            if (sprite == null) continue;

            int rgba = ThermalAtlasGenerator.encodeRGBA(baseProps);
            fillSpriteRegion(image, sprite, atlasWidth, atlasHeight, rgba);
        }

        // Update tracking set
        boolean hadOverrides = !previouslyOverridden.isEmpty();
        previouslyOverridden.clear();
        previouslyOverridden.addAll(currentlyOverridden);

        // ── Upload full image to GPU ──
        if (!activeBlocks.isEmpty() || hadOverrides) {
            tex.m_117985_();
            int glId = tex.m_117963_();
            GlStateManager._bindTexture(glId);
            // glGenerateMipmap acts on the bound texture and rebuilds the lower levels from the
            // newly uploaded level 0.
            GL30.glGenerateMipmap(GL30.GL_TEXTURE_2D);
        }
    }

    // ========== Internal Helpers ==========

    /**
     * Encode thermal properties with an overridden temperature.
     * Uses the same ABGR packing as {@link ThermalAtlasGenerator#encodeRGBA}.
     *
     * @param base         base thermal properties (G, B, A channels come from here)
     * @param overrideTemp override temperature (R channel, clamped to 0-1)
     * @return packed RGBA integer
     */
    private static int encodeWithOverrideTemp(ThermalProperties base, float overrideTemp) {
        // Only temperature is clamped. Example: 1.3 gives 255, -0.2 gives 0, 0.5 gives 128 (127.5
        // rounds up).
        int r = Math.round(Math.max(0.0f, Math.min(1.0f, overrideTemp)) * 255.0f);
        int g = Math.round(base.emissivity() * 255.0f);
        int b = Math.round(base.materialType() * 255.0f);
        int a = Math.round(base.thermalMass() * 255.0f);
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * Fill a rectangular region of the atlas image with a constant color.
     * Unlike the generator's version, this fills ALL pixels without an alpha
     * mask.
     *
     * @param image      the thermal atlas image to modify
     * @param sprite     the sprite defining the UV region
     * @param atlasWidth atlas width in pixels
     * @param atlasHeight atlas height in pixels
     * @param rgba       the full color to fill
     */
    private static void fillSpriteRegion(NativeImage image, TextureAtlasSprite sprite,
                                          int atlasWidth, int atlasHeight, int rgba) {
        // Truncates where the generator rounds, so an edge landing at 255.6 pixels starts at 255
        // here and at 256 in the generator.
        int x0 = Math.max(0, Math.min((int) (sprite.m_118409_() * atlasWidth), atlasWidth));
        int y0 = Math.max(0, Math.min((int) (sprite.m_118411_() * atlasHeight), atlasHeight));
        int x1 = Math.max(0, Math.min((int) (sprite.m_118410_() * atlasWidth), atlasWidth));
        int y1 = Math.max(0, Math.min((int) (sprite.m_118412_() * atlasHeight), atlasHeight));
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                image.m_84988_(x, y, rgba);
            }
        }
    }

    /**
     * Get the particle sprite of a block state's model, or null if it is
     * missing or has negative UV start coordinates.
     */
    private static TextureAtlasSprite getBlockSprite(BlockState state) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91304_() == null) return null;
            BakedModel model = mc.m_91304_().m_119430_()
                    .m_110893_(state);
            if (model == null) return null;
            TextureAtlasSprite particle = model.m_6160_();
            if (particle == null) return null;
            // The negated >= also rejects NaN. Only the start coordinates are checked, fewer
            // checks than isValidBlockAtlasSprite.
            if (!(particle.m_118409_() >= 0) || !(particle.m_118411_() >= 0)) return null;
            return particle;
        } catch (Exception e) {
            // Any exception yields null, so the caller skips that entry.
            return null;
        }
    }
}
