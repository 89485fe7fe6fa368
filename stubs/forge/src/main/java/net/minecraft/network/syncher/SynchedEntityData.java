// Stand-in for Minecraft 1.20.1's SynchedEntityData (SRG names); an entity's synced values, ids allotted per class hierarchy.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Set<Integer> dirty = new LinkedHashSet<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /**
     * Ids have no limit here; Minecraft throws once one exceeds 254.
     */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        if (ENTITY_ID_POOL.containsKey(clazz)) id = ENTITY_ID_POOL.get(clazz) + 1;
        else for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass())
            if (ENTITY_ID_POOL.containsKey(c)) { id = ENTITY_ID_POOL.get(c) + 1; break; }
        ENTITY_ID_POOL.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + " in " + entity.getClass());
        values.put(key.m_135015_(), value);
    }
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " in " + entity.getClass());
        return (T) values.get(key.m_135015_());
    }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        // Minecraft also calls the entity's onSyncedDataUpdated here; this stub does not.
        if (!Objects.equals(m_135370_(key), value)) dirty.add(key.m_135015_());
        values.put(key.m_135015_(), value);
    }
    /** packDirty: the values changed since the last call (null when none), as the server sends them to watching clients. */
    @Nullable public List<DataValue<?>> m_135378_() {
        if (dirty.isEmpty()) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (int id : dirty) out.add(new DataValue<>(id, copy(values.get(id))));
        dirty.clear();
        return out;
    }
    /** getNonDefaultValues: every value, for a client that starts seeing the entity. */
    public List<DataValue<?>> m_252804_() {
        // Never null and includes defaults; Minecraft leaves out values still at their default and
        // gives null when none differ.
        List<DataValue<?>> out = new ArrayList<>();
        values.forEach((id, v) -> out.add(new DataValue<>(id, copy(v))));
        return out;
    }
    /** assignValues: a client takes the values the server sent. */
    public void m_135356_(List<DataValue<?>> list) { for (DataValue<?> v : list) if (values.containsKey(v.id())) values.put(v.id(), v.value()); }
    private static Object copy(Object v) { return v instanceof CompoundTag t ? t.m_6426_() : v; }

    public record DataValue<T>(int id, T value) {}
}
