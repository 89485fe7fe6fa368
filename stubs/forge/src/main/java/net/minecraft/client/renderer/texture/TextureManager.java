// Stand-in for Minecraft 1.20.1's TextureManager (SRG names): textures by location, with GL ids; uploads nothing.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> f_118468_ = new HashMap<>();
    private final Map<String, Integer> f_118470_ = new HashMap<>();

    public TextureManager() { m_118495_(TextureAtlas.f_118259_, new TextureAtlas(TextureAtlas.f_118259_, 1024, 1024)); }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = f_118468_.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int count = f_118470_.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation(String.format("dynamic/%s_%d", name, count));
        m_118495_(location, texture);
        return location;
    }

    /** The texture at a location; an unknown one becomes a blank texture with an id of its own, as a missing file would. */
    public AbstractTexture m_118506_(ResourceLocation location) { return f_118468_.computeIfAbsent(location, l -> new AbstractTexture() {}); }
}
