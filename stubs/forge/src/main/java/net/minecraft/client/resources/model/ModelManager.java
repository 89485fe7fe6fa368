// Stand-in for Minecraft 1.20.1's ModelManager (SRG names): the atlases and block models.
package net.minecraft.client.resources.model;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private BlockModelShaper f_119397_;

    /**
     * Asks the texture manager, where the game reads its own atlas set.
     */
    public TextureAtlas m_119428_(ResourceLocation location) { return (TextureAtlas) Minecraft.m_91087_().m_91097_().m_118506_(location); }

    public BlockModelShaper m_119430_() {
        if (f_119397_ == null) f_119397_ = new BlockModelShaper(m_119428_(TextureAtlas.f_118259_));
        return f_119397_;
    }
}
