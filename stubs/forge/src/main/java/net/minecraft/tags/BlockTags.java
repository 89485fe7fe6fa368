// Stand-in for Minecraft 1.20.1's BlockTags (SRG names); the block tags 002 tests (members are set in Blocks).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13035_ = create("wool");
    public static final TagKey<Block> f_13089_ = create("wooden_doors");
    public static final TagKey<Block> f_13090_ = create("planks");
    public static final TagKey<Block> f_13091_ = create("stone_bricks");
    public static final TagKey<Block> f_13092_ = create("wooden_buttons");
    public static final TagKey<Block> f_13096_ = create("wooden_stairs");
    public static final TagKey<Block> f_13097_ = create("wooden_slabs");
    public static final TagKey<Block> f_13098_ = create("wooden_fences");
    public static final TagKey<Block> f_13100_ = create("wooden_trapdoors");
    public static final TagKey<Block> f_13106_ = create("logs");

    /**
     * Unlike the game's tag keys, this one names no registry, just the tag.
     */
    private static TagKey<Block> create(String name) { return new TagKey<>(new ResourceLocation(name)); }
}
