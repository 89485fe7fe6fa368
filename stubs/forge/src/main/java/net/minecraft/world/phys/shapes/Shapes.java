// Stand-in for Minecraft 1.20.1's Shapes (SRG names).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83040_() { return EMPTY; }
    /**
     * Wraps any box as it is; the game's version returns the empty shape for a box of zero size.
     */
    public static VoxelShape m_83064_(AABB box) { return new VoxelShape(List.of(box)); }
}
