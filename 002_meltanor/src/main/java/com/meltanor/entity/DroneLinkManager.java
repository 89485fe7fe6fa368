/*
 * Tracks which player each drone UUID is linked to in a concurrent map, and resolves the drone an
 * item points at. findLinkedDrone reads the drone UUID from the item stack and not from the map,
 * then looks that entity up in the level.
 */
package com.meltanor.entity;

import com.meltanor.item.FpvGogglesItem;
import com.meltanor.item.RemoteControlItem;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DroneLinkManager {

    private static final Map<UUID, UUID> droneToPlayer = new ConcurrentHashMap<>();

    public static void linkDrone(UUID droneId, UUID playerId) {
        droneToPlayer.put(droneId, playerId);
    }

    public static void unlinkDrone(UUID droneId) {
        droneToPlayer.remove(droneId);
    }

    public static boolean isDroneLinked(UUID droneId) {
        return droneToPlayer.containsKey(droneId);
    }

    public static Optional<DroneEntity> findLinkedDrone(Level level, ItemStack itemStack) {
        Optional<UUID> droneId;
        // Any item that is not an FpvGogglesItem is read through RemoteControlItem's helper.
        if (itemStack.m_41720_() instanceof FpvGogglesItem) {
            droneId = FpvGogglesItem.getLinkedDroneId(itemStack);
        } else {
            droneId = RemoteControlItem.getLinkedDroneId(itemStack);
        }
        if (droneId.isEmpty()) return Optional.empty();

        UUID targetId = droneId.get();
        // Only a ServerLevel is searched; any other level, a missing entity, or an entity that is
        // not a DroneEntity all give an empty result.
        if (level instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(targetId);
            if (entity instanceof DroneEntity drone) {
                return Optional.of(drone);
            }
        }

        return Optional.empty();
    }
}
