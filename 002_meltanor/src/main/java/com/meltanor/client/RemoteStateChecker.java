package com.meltanor.client;

import com.meltanor.item.RemoteControlItem;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Centralized remote control state checking.
 * Provides a single source of truth for whether a player has a linked remote.
 */
@Mod.EventBusSubscriber(modid = "meltanor")
public class RemoteStateChecker {

    /**
     * Measured in level game time.
     */
    private static final int CACHE_VALIDITY_TICKS = 20; // Cache valid for 20 ticks (1 second)
    /**
     * Entries are keyed per player and drone; a stale entry is only replaced by a later lookup or
     * removed by invalidation.
     */
    private static final Map<CacheKey, CacheEntry> cache = new ConcurrentHashMap<>();

    private record CacheKey(UUID playerId, UUID droneId) {}
    private record CacheEntry(boolean hasRemote, long timestamp) {}

    /**
     * Check if a player has a linked remote control for the specified drone.
     * Results are cached for 20 ticks.
     */
    public static boolean hasLinkedRemote(Player player, UUID droneId) {
        if (player == null || droneId == null) return false;

        CacheKey key = new CacheKey(player.m_20148_(), droneId);
        CacheEntry entry = cache.get(key);
        long currentTime = player.m_9236_().m_46467_();

        // Return cached result if still valid
        if (entry != null && (currentTime - entry.timestamp) < CACHE_VALIDITY_TICKS) {
            return entry.hasRemote;
        }

        // Compute fresh result
        boolean result = findLinkedRemote(player, droneId).isPresent();
        cache.put(key, new CacheEntry(result, currentTime));
        return result;
    }

    /**
     * Find the linked remote control ItemStack for the specified drone.
     *
     * @param player The player entity
     * @param droneId The drone UUID to match
     * @return Optional containing the matching remote ItemStack, or empty if not found
     */
    public static Optional<ItemStack> findLinkedRemote(Player player, UUID droneId) {
        if (player == null || droneId == null) return Optional.empty();

        Inventory inv = player.m_150109_();

        // Check every inventory slot
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (isRemoteLinkedToDrone(stack, droneId)) {
                return Optional.of(stack);
            }
        }

        // Check offhand
        ItemStack offhand = player.m_21206_();
        if (isRemoteLinkedToDrone(offhand, droneId)) {
            return Optional.of(offhand);
        }

        return Optional.empty();
    }

    /**
     * Invalidate the cache for a specific player.
     * Should be called when inventory changes.
     */
    public static void invalidateCache(UUID playerId) {
        // Removes every cached drone entry for that player.
        cache.entrySet().removeIf(entry -> entry.getKey().playerId.equals(playerId));
    }

    /**
     * Clear the entire cache.
     */
    public static void clearCache() {
        cache.clear();
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        // Opening or closing a container refreshes the result at once; other inventory changes can
        // take up to 20 ticks to show.
        invalidateCache(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        invalidateCache(event.getEntity().m_20148_());
    }

    private static boolean isRemoteLinkedToDrone(ItemStack stack, UUID droneId) {
        // Empty stacks and non-remote items never match.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof RemoteControlItem)) {
            return false;
        }

        Optional<UUID> linkedId = RemoteControlItem.getLinkedDroneId(stack);
        return linkedId.isPresent() && linkedId.get().equals(droneId);
    }
}
