// Stand-in for Minecraft 1.20.1's ChunkMap (SRG names): only its entity tracking. Each entity of the level has a
// TrackedEntity that decides which players see it, by its range, and a ServerEntity that sends them the entity.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ChunkMap {
    private final Map<Entity, TrackedEntity> f_140150_ = new LinkedHashMap<>();

    Set<ServerPlayer> seenBy(Entity entity) {
        TrackedEntity tracked = f_140150_.get(entity);
        return tracked == null ? Set.of() : tracked.f_140475_;
    }

    /** Removed entities leave their watchers; every entity's watchers are brought up to date, then sent its changes. */
    void tick(Iterable<Entity> entities, List<ServerPlayer> players) {
        f_140150_.values().removeIf(tracked -> {
            if (!tracked.f_140472_.m_213877_()) return false;
            tracked.f_140475_.forEach(tracked.f_140471_::m_8534_);
            return true;
        });
        for (Entity entity : entities) f_140150_.computeIfAbsent(entity, TrackedEntity::new);
        for (TrackedEntity tracked : f_140150_.values()) tracked.m_140487_(players);
        for (TrackedEntity tracked : f_140150_.values()) tracked.f_140471_.m_8533_();
    }

    class TrackedEntity {
        final ServerEntity f_140471_;
        final Entity f_140472_;
        private final int f_140473_;
        final Set<ServerPlayer> f_140475_ = new HashSet<>();

        TrackedEntity(Entity entity) {
            this.f_140472_ = entity;
            this.f_140473_ = entity.m_6095_().m_20681_() * 16;
            this.f_140471_ = new ServerEntity(entity, packet -> f_140475_.forEach(p -> p.f_8906_.send(packet)));
        }

        /** updatePlayers. */
        public void m_140487_(List<ServerPlayer> players) {
            for (ServerPlayer player : players) m_140497_(player);
        }

        /** updatePlayer: a player within the effective range (in x and z) starts seeing the entity, one beyond it stops. */
        public void m_140497_(ServerPlayer player) {
            if (player == f_140472_) return;
            int range = m_140496_();
            boolean inRange = Math.abs(player.m_20185_() - f_140472_.m_20185_()) <= range && Math.abs(player.m_20189_() - f_140472_.m_20189_()) <= range;
            if (inRange && f_140475_.add(player)) {
                f_140471_.m_8541_(player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, f_140472_));
            } else if (!inRange && f_140475_.remove(player)) f_140471_.m_8534_(player);
        }

        /** getEffectiveRange: the entity type's tracking range, in blocks. */
        private int m_140496_() { return f_140473_; }
    }
}
