// Stand-in for Minecraft 1.20.1's ServerLevel (SRG names); the server's level: its server, players, particles sent, who tracks which entity (Forge's StartTracking), ticks with LevelTickEvent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    private final Map<Entity, ClientboundTeleportEntityPacket> lastSentPosition = new HashMap<>();
    /** Particles sent to clients, oldest first: what a run can read back. */
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Nullable public Entity m_8791_(UUID id) {
        for (Entity e : allEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    public Iterable<Entity> m_8583_() { return allEntities(); }
    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        sentParticles.add(new SentParticles(type, new Vec3(x, y, z), count));
        return m_6907_().size();
    }
    /** The players whose clients see the entity (within its type's tracking range, in chunks). */
    public Set<ServerPlayer> seenBy(Entity e) { return seenBy.getOrDefault(e, Set.of()); }

    /** tick: LevelTickEvent START, time, entities, tracking, LevelTickEvent END. */
    public void m_8793_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, haveTime));
        tickTime();
        tickEntities();
        updateTracking();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, haveTime));
    }
    /** Players start and stop seeing entities by range; seen entities go to their clients as add, move, data and remove packets. */
    private void updateTracking() {
        seenBy.entrySet().removeIf(en -> {
            if (!en.getKey().m_213877_()) return false;
            lastSentPosition.remove(en.getKey());
            for (ServerPlayer p : en.getValue()) p.f_8906_.send(new ClientboundRemoveEntitiesPacket(en.getKey().m_19879_()));
            return true;
        });
        for (Entity e : allEntities()) {
            double range = e.m_6095_().m_20681_() * 16.0;
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new HashSet<>());
            List<SynchedEntityData.DataValue<?>> changed = e.m_20088_().m_135378_();
            ClientboundTeleportEntityPacket at = new ClientboundTeleportEntityPacket(e);
            boolean moved = !at.equals(lastSentPosition.put(e, at));
            for (ServerPlayer p : m_6907_()) {
                if (p == e) continue;
                boolean inRange = Math.abs(p.m_20185_() - e.m_20185_()) <= range && Math.abs(p.m_20189_() - e.m_20189_()) <= range;
                if (inRange && seen.add(p)) {
                    p.f_8906_.send(new ClientboundAddEntityPacket(e));
                    p.f_8906_.send(new ClientboundSetEntityDataPacket(e.m_19879_(), e.m_20088_().m_252804_()));
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
                } else if (inRange) {
                    if (moved) p.f_8906_.send(at);
                    if (changed != null) p.f_8906_.send(new ClientboundSetEntityDataPacket(e.m_19879_(), changed));
                } else if (seen.remove(p)) p.f_8906_.send(new ClientboundRemoveEntitiesPacket(e.m_19879_()));
            }
        }
    }

    public record SentParticles(ParticleOptions type, Vec3 position, int count) {}
}
