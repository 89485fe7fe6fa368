// Stand-in for Forge's ForgeChunkManager: keeps the forced-chunk tickets per level so a run can read them back.
package net.minecraftforge.common.world;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class ForgeChunkManager {
    /** One forced chunk, owned by a mod and an entity (or player) id; ticking and non-ticking tickets differ. */
    public record Ticket(String modId, UUID owner, int chunkX, int chunkZ, boolean ticking) {}

    private static final Map<ServerLevel, Set<Ticket>> TICKETS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new ConcurrentHashMap<>();

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /** Adds or removes a ticket; true when the tickets changed. */
    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Set<Ticket> tickets = getTickets(level);
        Ticket ticket = new Ticket(modId, owner, chunkX, chunkZ, ticking);
        return add ? tickets.add(ticket) : tickets.remove(ticket);
    }

    public static boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return forceChunk(level, modId, owner.m_20148_(), chunkX, chunkZ, add, ticking);
    }

    /** The live set of tickets of a level. */
    public static Set<Ticket> getTickets(ServerLevel level) {
        return TICKETS.computeIfAbsent(level, l -> ConcurrentHashMap.newKeySet());
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** The tickets a level restored from its save, handed to the callback to keep or drop. */
    public static class TicketHelper {
        private final Map<UUID, Set<Ticket>> entityTickets;

        public TicketHelper(Map<UUID, Set<Ticket>> entityTickets) {
            this.entityTickets = entityTickets;
        }

        public Map<UUID, Set<Ticket>> getEntityTickets() { return entityTickets; }
    }
}
