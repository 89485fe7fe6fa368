// Stand-in for Minecraft 1.20.1's EntityType and its Builder (SRG names); a factory with the size and tracking range of its entities.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = new EntityType<>(null, EntityDimensions.m_20395_(0.6F, 1.8F), 32, "player");
    /**
     * create gives null for items in this stub, while the game's item type builds an ItemEntity
     * through its factory.
     */
    public static final EntityType<ItemEntity> f_20461_ = new EntityType<>(null, EntityDimensions.m_20395_(0.25F, 0.25F), 6, "item");
    @Nullable private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final String id;

    public EntityType(@Nullable EntityFactory<T> factory, EntityDimensions dimensions, int range, String id) {
        this.factory = factory; this.dimensions = dimensions; this.clientTrackingRange = range; this.id = id;
    }
    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public EntityDimensions m_20680_() { return dimensions; }
    public int m_20681_() { return clientTrackingRange; }
    /**
     * This stub always puts the id under the minecraft namespace, while the game builds the key
     * from the type's registry name.
     */
    public String m_20675_() { return "entity.minecraft." + id; }
    @Override public String toString() { return id; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private int range = 5;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }
        /** of: the category only matters to natural spawning, which the stand-in does not do. */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public Builder<T> m_20699_(float w, float h) { dimensions = EntityDimensions.m_20395_(w, h); return this; }
        public Builder<T> m_20702_(int r) { range = r; return this; }
        /** updateInterval: the stand-in sends entity updates every tick. */
        public Builder<T> m_20717_(int i) { return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, dimensions, range, id); }
    }
}
