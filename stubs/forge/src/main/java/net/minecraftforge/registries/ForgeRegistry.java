// Stand-in for Forge's ForgeRegistry: an insertion-ordered map of ids to values.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (values.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        values.put(id, value);
        keys.put(value, id);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) { return values.containsKey(id); }

    /**
     * An unknown id gives null here, where Forge returns a defaulted registry's default, such as
     * air for items.
     */
    @Override
    public synchronized V getValue(ResourceLocation id) { return values.get(id); }

    @Override
    public synchronized ResourceLocation getKey(V value) { return keys.get(value); }

    @Override
    public synchronized Collection<V> getValues() { return Collections.unmodifiableCollection(values.values()); }
}
