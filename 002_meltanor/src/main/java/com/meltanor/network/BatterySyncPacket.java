/*
 * Carries a drone UUID and a used-mAh figure from a client to the server, which overwrites that
 * drone's server-side usage. encode writes the UUID then the float and decode reads them in the
 * same order, so both must change together.
 */
package com.meltanor.network;

import com.meltanor.entity.DroneEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class BatterySyncPacket {
    private final UUID droneId;
    private final float usedMah;

    public BatterySyncPacket(UUID droneId, float usedMah) {
        this.droneId = droneId;
        this.usedMah = usedMah;
    }

    public static void encode(BatterySyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.writeFloat(msg.usedMah);
    }

    public static BatterySyncPacket decode(FriendlyByteBuf buf) {
        return new BatterySyncPacket(buf.m_130259_(), buf.readFloat());
    }

    public static void handle(BatterySyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the server's main thread; the drone is looked up by UUID only in the sender's
        // current level, and any other entity type is ignored.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ServerLevel level = player.m_284548_();
            Entity entity = level.m_8791_(msg.droneId);
            if (entity instanceof DroneEntity drone) {
                // Verify owner
                if (drone.getOwner().map(id -> id.equals(player.m_20148_())).orElse(false)) {
                    drone.setServerUsedMah(msg.usedMah);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
