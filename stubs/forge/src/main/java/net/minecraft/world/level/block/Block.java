// Stand-in for Minecraft 1.20.1's Block (SRG names); a kind of block with its states and tags.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    /** The tags this block belongs to (the game reads them from data packs). */
    public final Set<TagKey<Block>> tags = new HashSet<>();
    private final StateDefinition<Block, BlockState> stateDefinition;
    private final BlockState defaultState;
    private String name = "block";

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>(List.of(Map.of()));
        for (Property<?> p : properties()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) for (Comparable<?> v : p.m_6908_()) { Map<Property<?>, Comparable<?>> m = new HashMap<>(c); m.put(p, v); next.add(m); }
            combos = next;
        }
        List<BlockState> states = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> c : combos) states.add(new BlockState(this, c));
        this.stateDefinition = new StateDefinition<>(states);
        this.defaultState = states.get(0);
    }
    /** The properties of this block's states (the game's createBlockStateDefinition). */
    protected List<Property<?>> properties() { return List.of(); }
    public StateDefinition<Block, BlockState> m_49965_() { return stateDefinition; }
    public BlockState m_49966_() { return defaultState; }
    public boolean isAir() { return isAir; }
    /** Whether a state of this block has a full collision cube. */
    public boolean hasCollision(BlockState state) { return hasCollision; }
    public Block named(String name) { this.name = name; return this; }
    @Override public String toString() { return "Block{" + name + "}"; }
}
