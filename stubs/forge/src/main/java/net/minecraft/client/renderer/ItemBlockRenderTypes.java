// Stand-in for Minecraft 1.20.1's ItemBlockRenderTypes (SRG names): full solid blocks draw in the solid layer, others cut out.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    public static RenderType m_109282_(BlockState state) { return state.m_60804_(null, null) ? RenderType.m_110451_() : RenderType.m_110463_(); }
}
