/*
 * Sends a list of drone UUIDs in one message; the receiver passes each of them to
 * FpvStatusChecker.markDroneDestroyed on its work queue. The count is written first and then each
 * UUID, and decode rebuilds the list in that same order.
 */
package com.meltanor.network;

import com.meltanor.client.FpvStatusChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Syncs destroyed drone UUIDs to the client, which marks each of them as destroyed.
 */
public class DestroyedDronesSyncPacket {

    /**
     * Whatever list the caller passes is kept as given, and encode iterates that same list.
     */
    private final List<UUID> destroyedDroneIds;

    public DestroyedDronesSyncPacket(List<UUID> destroyedDroneIds) {
        this.destroyedDroneIds = destroyedDroneIds;
    }

    public static void encode(DestroyedDronesSyncPacket msg, FriendlyByteBuf buf) {
        // The count comes first so decode knows how many UUIDs follow; an empty list sends only a
        // count of zero, and the receiver then marks nothing.
        buf.m_130130_(msg.destroyedDroneIds.size());
        for (UUID id : msg.destroyedDroneIds) {
            buf.m_130077_(id);
        }
    }

    public static DestroyedDronesSyncPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // The list is created with the decoded count as its capacity, so a count of 3 is followed
        // by exactly three UUID reads.
        List<UUID> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.m_130259_());
        }
        return new DestroyedDronesSyncPacket(ids);
    }

    public static void handle(DestroyedDronesSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            for (UUID droneId : msg.destroyedDroneIds) {
                FpvStatusChecker.markDroneDestroyed(droneId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
