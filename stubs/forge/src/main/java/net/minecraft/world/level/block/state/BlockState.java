// Stand-in for Minecraft 1.20.1's BlockState (SRG names); a block with property values; collision is the full cube or nothing.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = Map.copyOf(values); }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_60795_() { return block.isAir(); }
    public boolean m_204336_(TagKey<Block> tag) { return block.tags.contains(tag); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.hasCollision(this) ? Shapes.m_83144_() : Shapes.m_83040_(); }
    /** isSuffocating: a full collision cube. */
    public boolean m_60828_(BlockGetter level, BlockPos pos) { return block.hasCollision(this); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.hasCollision(this); }
    /** propagatesSkylightDown: light passes what does not collide. */
    public boolean m_60631_(BlockGetter level, BlockPos pos) { return !block.hasCollision(this); }

    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) values.get(p);
    }
    /**
     * Builds a new state on each call and accepts any value; the game returns its shared state and
     * rejects values the property does not allow.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> m = new java.util.HashMap<>(values);
        m.put(p, v);
        return new BlockState(block, m);
    }
    /**
     * States compare by block and values because m_61124_ makes new instances; the game's states
     * are shared and compare by identity.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() {
        Map<String, Object> shown = new TreeMap<>();
        values.forEach((k, v) -> shown.put(k.m_61708_(), v));
        return block + (shown.isEmpty() ? "" : shown.toString());
    }
}
