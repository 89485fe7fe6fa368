// Stand-in for Minecraft 1.20.1's TextureAtlasSprite (SRG names): a sprite's UV rectangle in its atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float f_118417_, f_118418_, f_118419_, f_118420_;

    /**
     * Takes atlas size and a pixel rectangle, without the game's atlas location and sprite
     * contents.
     */
    public TextureAtlasSprite(int atlasWidth, int atlasHeight, int x, int y, int width, int height) {
        this.f_118417_ = (float) x / atlasWidth;
        this.f_118418_ = (float) (x + width) / atlasWidth;
        this.f_118419_ = (float) y / atlasHeight;
        this.f_118420_ = (float) (y + height) / atlasHeight;
    }

    public float m_118409_() { return f_118417_; }
    public float m_118410_() { return f_118418_; }
    public float m_118411_() { return f_118419_; }
    public float m_118412_() { return f_118420_; }
}
