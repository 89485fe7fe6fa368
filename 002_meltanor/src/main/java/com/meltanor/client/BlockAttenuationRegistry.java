/*
 * Holds a fixed table from block type to a float signal attenuation value and answers lookups for
 * a block state. The static initializer fills the map once through register. getAttenuation then
 * resolves a state in a fixed order: a first state check that returns 0, then an exact map entry,
 * then five tag checks, then a solid-shape check that returns DEFAULT_SOLID, and finally 1.0. The
 * order matters because the first match wins, so a mapped block never reaches the tag or solid
 * defaults.
 */
package com.meltanor.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Registry for block attenuation values for RSSI calculation.
 * Higher values = more signal blockage.
 */
public class BlockAttenuationRegistry {

    // Values represent dB of signal loss through the block type
    private static final Map<Block, Float> ATTENUATION_MAP = new HashMap<>();

    // Default for unknown solid blocks
    private static final float DEFAULT_SOLID = 6.0f;
    // Default for air / non-solid
    private static final float DEFAULT_AIR = 0.0f;

    static {
        // Each value here is an exact per-block entry and takes priority over every tag-based or
        // default value in getAttenuation, whatever tags the block carries.
        register(Blocks.f_50069_, 8.0f);
        register(Blocks.f_152550_, 10.0f);
        register(Blocks.f_50122_, 8.0f);
        register(Blocks.f_50228_, 8.0f);
        register(Blocks.f_50334_, 8.0f);
        register(Blocks.f_50652_, 7.0f);
        register(Blocks.f_50222_, 8.0f);
        register(Blocks.f_50076_, 8.0f);
        register(Blocks.f_50080_, 15.0f);
        register(Blocks.f_50752_, 20.0f);

        register(Blocks.f_50075_, 12.0f);
        register(Blocks.f_50074_, 10.0f);
        register(Blocks.f_152504_, 11.0f);
        register(Blocks.f_50090_, 10.0f);
        register(Blocks.f_50493_, 4.0f);
        register(Blocks.f_50440_, 4.0f);
        register(Blocks.f_49992_, 3.0f);
        register(Blocks.f_49994_, 3.0f);
        register(Blocks.f_50129_, 5.0f);
        register(Blocks.f_49999_, 4.0f);
        register(Blocks.f_50000_, 4.0f);
        register(Blocks.f_50001_, 4.0f);
        register(Blocks.f_50002_, 4.0f);
        register(Blocks.f_50003_, 4.0f);
        register(Blocks.f_50004_, 4.0f);
        register(Blocks.f_220832_, 4.0f);
        register(Blocks.f_271170_, 4.0f);
        register(Blocks.f_50705_, 3.0f);
        register(Blocks.f_50741_, 3.0f);
        register(Blocks.f_50742_, 3.0f);
        register(Blocks.f_50743_, 3.0f);
        register(Blocks.f_50744_, 3.0f);
        register(Blocks.f_50745_, 3.0f);

        register(Blocks.f_50050_, 1.0f);
        register(Blocks.f_50051_, 1.0f);
        register(Blocks.f_50052_, 1.0f);
        register(Blocks.f_50053_, 1.0f);
        register(Blocks.f_50054_, 1.0f);
        register(Blocks.f_50055_, 1.0f);
        register(Blocks.f_220838_, 1.0f);
        register(Blocks.f_271115_, 1.0f);
        register(Blocks.f_152470_, 1.0f);
        register(Blocks.f_50058_, 1.0f);
        register(Blocks.f_50185_, 0.5f);
        register(Blocks.f_152498_, 2.0f);
        register(Blocks.f_49990_, 12.0f);
        register(Blocks.f_49991_, 15.0f);
        register(Blocks.f_50126_, 6.0f);
        register(Blocks.f_50354_, 8.0f);
        register(Blocks.f_50568_, 10.0f);
        register(Blocks.f_50041_, 2.0f);
        register(Blocks.f_50542_, 7.0f);
        register(Blocks.f_50352_, 6.0f);

        // No attenuation
        register(Blocks.f_50016_, 0.0f);
        // An explicit 0 here differs from leaving a block out of the map. Any unlisted state that
        // passes the first check falls through to a tag value, DEFAULT_SOLID or the final 1.0, all
        // at least 1.0, so an entry here is the only way such a block gets 0.
        register(Blocks.f_50627_, 0.0f);
        register(Blocks.f_50626_, 0.0f);
        register(Blocks.f_50034_, 0.0f);
        register(Blocks.f_50359_, 0.0f);
        register(Blocks.f_50035_, 0.0f);
        register(Blocks.f_50036_, 0.0f);
    }

    /**
     * The map is a plain put, so registering the same block twice keeps the last value. The shown
     * code writes the map only during class initialization.
     */
    private static void register(Block block, float attenuationPerUnit) {
        ATTENUATION_MAP.put(block, attenuationPerUnit);
    }

    /**
     * Get the attenuation value for a block state.
     */
    public static float getAttenuation(BlockState state) {
        if (state.m_60795_()) {
            return DEFAULT_AIR; // Air = 0 attenuation
        }

        Block block = state.m_60734_();

        // Check specific block map first
        Float specific = ATTENUATION_MAP.get(block);
        // A null result means the block has no exact entry, so the lookup falls through to the tag
        // checks. A non-null Float is unboxed on return.
        if (specific != null) {
            return specific;
        }

        // Category-based defaults using tags
        if (state.m_204336_(BlockTags.f_13035_)) {
            // The tags are tested in this fixed order and the first match returns. A block carried
            // by two of these tags gets the value of the earlier check, so reordering these checks
            // changes results for such blocks.
            return 1.0f;
        }
        if (state.m_204336_(BlockTags.f_13106_)) {
            return 4.0f;
        }
        if (state.m_204336_(BlockTags.f_13090_)) {
            return 3.0f;
        }
        if (state.m_204336_(BlockTags.f_13089_)) {
            return 2.0f;
        }
        if (state.m_204336_(BlockTags.f_13091_)) {
            return 8.0f;
        }

        // Default: solid blocks
        if (state.m_60804_(null, null)) {
            // Only blocks with no map entry and none of the five tags reach this check. For
            // example, an unlisted solid block yields DEFAULT_SOLID (6.0), and an unlisted
            // non-solid one falls to the final 1.0.
            return DEFAULT_SOLID;
        }

        // Non-solid default (fallback)
        return 1.0f;
    }
}
