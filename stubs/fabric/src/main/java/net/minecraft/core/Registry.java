// Stand-in for Minecraft's Registry: keeps what is registered, by id, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        // Registries never freeze here; Minecraft rejects new entries once a registry is frozen.
        if (registry.entries.putIfAbsent(key.location(), value) != null) {
            throw new IllegalStateException("Already registered: " + key);
        }
        return value;
    }

    public T getValue(Identifier id) {
        return entries.get(id);
    }
}
