/*
 * Tells the receiving side that a drone was destroyed by sending only its UUID. On the work queue,
 * the handler passes that id to FPVClientMod.onDroneDestroyed.
 */
package com.meltanor.network;

import com.meltanor.FPVClientMod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet: Benachrichtigung, dass eine Drohne zerstört wurde
 */
public class DroneDestroyedPacket {

    private final UUID droneId;

    public DroneDestroyedPacket(UUID droneId) {
        this.droneId = droneId;
    }

    /**
     * The UUID is the whole payload, so decode reads back exactly one UUID.
     */
    public static void encode(DroneDestroyedPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
    }

    public static DroneDestroyedPacket decode(FriendlyByteBuf buf) {
        return new DroneDestroyedPacket(buf.m_130259_());
    }

    /**
     * The packet is marked handled right after queuing, before onDroneDestroyed has run.
     */
    public static void handle(DroneDestroyedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Clientseitig ausführen
            FPVClientMod.onDroneDestroyed(msg.droneId);
        });
        ctx.get().setPacketHandled(true);
    }
}
