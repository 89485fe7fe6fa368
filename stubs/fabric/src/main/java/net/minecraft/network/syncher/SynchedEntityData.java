// Stand-in for Minecraft's SynchedEntityData: the values of an entity that the server hands to clients, each under
// its accessor's id; setting a different value marks it changed until the next update is packed.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static int nextId;

    private final Map<Integer, DataItem<?>> items;

    private SynchedEntityData(Map<Integer, DataItem<?>> items) {
        this.items = items;
    }

    /** A new accessor; its id is unique among all accessors. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return this.<T>item(accessor.id()).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = item(accessor.id());
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    /** The values changed since the last update, which are then no longer marked. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> values = new ArrayList<>();
        items.forEach((id, item) -> {
            if (item.dirty) {
                item.dirty = false;
                values.add(new DataValue<>(id, item.value));
            }
        });
        return values;
    }

    /** The values that differ from their defaults, for a new copy of the entity. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> values = new ArrayList<>();
        items.forEach((id, item) -> {
            if (!Objects.equals(item.value, item.initial)) {
                values.add(new DataValue<>(id, item.value));
            }
        });
        return values;
    }

    /** Takes the values handed over from the server's entity. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            item(value.id()).value = value.value();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(int id) {
        return (DataItem<T>) items.get(id);
    }

    private static final class DataItem<T> {
        private final T initial;
        private T value;
        private boolean dirty;

        private DataItem(T initial) {
            this.initial = initial;
            this.value = initial;
        }
    }

    public record DataValue<T>(int id, T value) {
    }

    public static class Builder {
        private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            items.put(accessor.id(), new DataItem<>(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(items);
        }
    }
}
