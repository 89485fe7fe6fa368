/*
 * Carries a drone id, a position and a found flag, and on the work queue either passes the
 * coordinates to FPVMod.onDronePositionReceived or passes only the id to FPVMod.onDroneNotFound.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class DronePositionResponsePacket {
    private final UUID droneId;
    private final double x, y, z;
    private final boolean found;

    public DronePositionResponsePacket(UUID droneId, double x, double y, double z, boolean found) {
        this.droneId = droneId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.found = found;
    }

    /**
     * The coordinates are written even when found is false, so decode can always read the same
     * fixed layout: id, x, y, z, then found.
     */
    public static void encode(DronePositionResponsePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeBoolean(msg.found);
    }

    public static DronePositionResponsePacket decode(FriendlyByteBuf buf) {
        return new DronePositionResponsePacket(
            buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean()
        );
    }

    public static void handle(DronePositionResponsePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // When found is false, x, y and z are carried over the wire but are not used.
            if (msg.found) {
                FPVMod.onDronePositionReceived(msg.droneId, msg.x, msg.y, msg.z);
            } else {
                FPVMod.onDroneNotFound(msg.droneId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
