// Stand-in for Minecraft 1.20.1's RenderStateShard (SRG names): named pieces of render state; sets no GL state.
package net.minecraft.client.renderer;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable f_110131_, f_110132_;

    protected static final ShaderStateShard f_173065_ = new ShaderStateShard();
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.f_110131_ = setupState;
        this.f_110132_ = clearState;
    }

    public void m_110185_() { f_110131_.run(); }
    public void m_110188_() { f_110132_.run(); }
    @Override public String toString() { return f_110133_; }

    public static class ShaderStateShard extends RenderStateShard { public ShaderStateShard() { super("shader", () -> {}, () -> {}); } }
    public static class TransparencyStateShard extends RenderStateShard { public TransparencyStateShard(String name) { super(name, () -> {}, () -> {}); } }
    public static class CullStateShard extends RenderStateShard { public CullStateShard(boolean cull) { super("cull_" + cull, () -> {}, () -> {}); } }
    public static class LightmapStateShard extends RenderStateShard { public LightmapStateShard(boolean lightmap) { super("lightmap_" + lightmap, () -> {}, () -> {}); } }
    public static class OverlayStateShard extends RenderStateShard { public OverlayStateShard(boolean overlay) { super("overlay_" + overlay, () -> {}, () -> {}); } }
    public static class WriteMaskStateShard extends RenderStateShard { public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask_" + color + "_" + depth, () -> {}, () -> {}); } }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() { super("texture", () -> {}, () -> {}); }
        protected Optional<ResourceLocation> m_142706_() { return Optional.empty(); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> f_110329_;

        /**
         * Blur and mipmap are ignored, where the game's shard binds the texture and sets its
         * filtering and mipmapping from these flags.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { this.f_110329_ = Optional.of(texture); }

        @Override protected Optional<ResourceLocation> m_142706_() { return f_110329_; }
    }
}
