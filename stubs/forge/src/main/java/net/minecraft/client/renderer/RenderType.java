// Stand-in for Minecraft 1.20.1's RenderType (SRG names): named render types with their vertex format; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private final VertexFormat f_110389_;
    private final VertexFormat.Mode f_173173_;

    public static final RenderType f_110371_ = m_173215_("lines", DefaultVertexFormat.f_85815_, VertexFormat.Mode.LINES, 256, false, false, CompositeState.m_110628_().m_110691_(false));
    private static final RenderType SOLID = m_173215_("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 2097152, true, false, CompositeState.m_110628_().m_110691_(true));
    private static final RenderType CUTOUT = m_173215_("cutout", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 131072, true, false, CompositeState.m_110628_().m_110691_(true));

    /**
     * The buffer size, crumbling and sort-on-upload flags are dropped, where the game keeps them
     * to size buffers, draw block breaking and sort translucent quads.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.f_110389_ = format;
        this.f_173173_ = mode;
    }

    public VertexFormat m_110508_() { return f_110389_; }
    public VertexFormat.Mode m_173186_() { return f_173173_; }

    public static RenderType m_110451_() { return SOLID; }
    public static RenderType m_110463_() { return CUTOUT; }
    public static RenderType m_110458_(ResourceLocation texture) { return named("entity_cutout_no_cull:" + texture, DefaultVertexFormat.f_85812_); }
    public static RenderType m_110473_(ResourceLocation texture) { return named("entity_translucent:" + texture, DefaultVertexFormat.f_85812_); }

    /**
     * Caches one type per name, with the texture folded into the name and no texture shard; the
     * game caches by texture, keeps the plain name and binds the texture through a
     * TextureStateShard.
     */
    private static RenderType named(String name, VertexFormat format) {
        return TYPES.computeIfAbsent(name, n -> m_173215_(n, format, VertexFormat.Mode.QUADS, 256, true, true, CompositeState.m_110628_().m_110691_(true)));
    }

    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }
    }

    public static final class CompositeState {
        final java.util.List<RenderStateShard> shards;
        final boolean outline;

        private CompositeState(java.util.List<RenderStateShard> shards, boolean outline) { this.shards = shards; this.outline = outline; }

        public static Builder m_110628_() { return new Builder(); }

        public static class Builder {
            private final java.util.List<RenderStateShard> shards = new java.util.ArrayList<>();

            private Builder add(RenderStateShard shard) { shards.add(shard); return this; }
            public Builder m_173292_(ShaderStateShard shard) { return add(shard); }
            public Builder m_173290_(EmptyTextureStateShard shard) { return add(shard); }
            public Builder m_110685_(TransparencyStateShard shard) { return add(shard); }
            public Builder m_110661_(CullStateShard shard) { return add(shard); }
            public Builder m_110671_(LightmapStateShard shard) { return add(shard); }
            public Builder m_110677_(OverlayStateShard shard) { return add(shard); }
            public Builder m_110687_(WriteMaskStateShard shard) { return add(shard); }
            public CompositeState m_110691_(boolean outline) { return new CompositeState(java.util.List.copyOf(shards), outline); }
        }
    }
}
