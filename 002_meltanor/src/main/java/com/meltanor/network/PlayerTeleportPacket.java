package com.meltanor.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: a player leaving FPV is put back at the pilot body. Watchers place them there
 * at once, with the body's rotation, so they see no glide from the drone to the body.
 */
public class PlayerTeleportPacket {

    private final UUID playerUUID;
    private final double x, y, z;
    private final float yaw, pitch;

    public PlayerTeleportPacket(UUID playerUUID, double x, double y, double z, float yaw, float pitch) {
        this.playerUUID = playerUUID;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static void encode(PlayerTeleportPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerUUID);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
    }

    public static PlayerTeleportPacket decode(FriendlyByteBuf buf) {
        return new PlayerTeleportPacket(buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat());
    }

    public static void handle(PlayerTeleportPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
            Player p = mc.f_91073_.m_46003_(msg.playerUUID);
            if (p != null) {
                // Old position and rotation are set too, and a pending lerp is dropped.
                p.m_19890_(msg.x, msg.y, msg.z, msg.yaw, msg.pitch);
                p.m_6453_(msg.x, msg.y, msg.z, msg.yaw, msg.pitch, 0, false);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
