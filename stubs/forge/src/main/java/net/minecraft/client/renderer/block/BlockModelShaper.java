// Stand-in for Minecraft 1.20.1's BlockModelShaper (SRG names): with no block models here, every state shows the atlas's
// missing texture and has no quads.
package net.minecraft.client.renderer.block;

import java.util.List;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final BakedModel missing;

    public BlockModelShaper(TextureAtlas atlas) {
        this.missing = new BakedModel() {
            @Override public List<net.minecraft.client.renderer.block.model.BakedQuad> m_213637_(BlockState state, net.minecraft.core.Direction side, net.minecraft.util.RandomSource random) { return List.of(); }
            @Override public net.minecraft.client.renderer.texture.TextureAtlasSprite m_6160_() { return atlas.m_118316_(null); }
        };
    }

    public BakedModel m_110893_(BlockState state) { return missing; }
}
