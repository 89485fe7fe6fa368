// Stand-in for Minecraft 1.20.1's BakedQuad (SRG names): a quad's sprite.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class BakedQuad {
    protected final TextureAtlasSprite f_111300_;

    public BakedQuad(TextureAtlasSprite sprite) { this.f_111300_ = sprite; }

    public TextureAtlasSprite m_173410_() { return f_111300_; }
}
