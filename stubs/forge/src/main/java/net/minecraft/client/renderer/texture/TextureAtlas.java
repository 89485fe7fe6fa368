// Stand-in for Minecraft 1.20.1's TextureAtlas (SRG names): the block atlas; with no block models here every sprite is
// the one 16x16 missing-texture cell at its origin.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    private final int width, height;
    private final TextureAtlasSprite missing;

    public TextureAtlas(ResourceLocation location, int width, int height) {
        this.width = width;
        this.height = height;
        this.missing = new TextureAtlasSprite(width, height, 0, 0, 16, 16);
        GlStateManager.setTextureSize(m_117963_(), width, height);
    }

    public TextureAtlasSprite m_118316_(ResourceLocation sprite) { return missing; }
    public int width() { return width; }
    public int height() { return height; }
}
