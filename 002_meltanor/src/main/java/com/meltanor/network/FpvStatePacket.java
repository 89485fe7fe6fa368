/*
 * Tells tracking clients that another player entered or left FPV; a packet about the local player
 * itself is ignored. Entering freezes that player in FpvPlayerTracker. Exiting writes the exit yaw
 * and pitch into the player's rotation fields and positioning call, then unfreezes with the same
 * angles. The angles are on the wire only when entering is false, so encode and decode both branch
 * on that flag, and an entering packet is two floats shorter.
 */
package com.meltanor.network;

import com.meltanor.client.FpvPlayerTracker;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client tracking: Bir oyuncunun FPV moda girip çıktığını bildirir.
 */
public class FpvStatePacket {

    private final UUID playerUUID;
    private final boolean entering;
    // FPV çıkışında oyuncuyu hizalamak için rotasyon (sadece çıkışta gönderilir)
    private final float exitYaw;
    private final float exitPitch;

    /** Without exit rotation (used for: entering FPV) */
    public FpvStatePacket(UUID playerUUID, boolean entering) {
        // Both exit angles default to 0; an entering packet never encodes them.
        this(playerUUID, entering, 0f, 0f);
    }

    /** With exit rotation (used for: exiting FPV) */
    public FpvStatePacket(UUID playerUUID, boolean entering, float exitYaw, float exitPitch) {
        this.playerUUID = playerUUID;
        this.entering = entering;
        this.exitYaw = exitYaw;
        this.exitPitch = exitPitch;
    }

    public static void encode(FpvStatePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerUUID);
        buf.writeBoolean(msg.entering);
        // Decode branches on the boolean just written, so both sides must test the same flag.
        if (!msg.entering) {
            buf.writeFloat(msg.exitYaw);
            buf.writeFloat(msg.exitPitch);
        }
    }

    public static FpvStatePacket decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        boolean entering = buf.readBoolean();
        // Entering packets decode with both angles at 0.
        float yaw = 0f, pitch = 0f;
        if (!entering) {
            yaw = buf.readFloat();
            pitch = buf.readFloat();
        }
        return new FpvStatePacket(uuid, entering, yaw, pitch);
    }

    public static void handle(FpvStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(msg.playerUUID)) {
                // The local player's own state change is not handled here.
                return;
            }
            if (msg.entering) {
                FpvPlayerTracker.freeze(msg.playerUUID);
            } else {
                // Set current and previous rotation to the exit rotation before unfreezing.
                if (mc.f_91073_ != null) {
                    Player p = mc.f_91073_.m_46003_(msg.playerUUID);
                    if (p != null) {
                        p.m_146922_(msg.exitYaw);
                        p.m_146926_(msg.exitPitch);
                        p.f_19859_ = msg.exitYaw;
                        p.f_19860_ = msg.exitPitch;
                        p.m_5616_(msg.exitYaw);
                        p.f_20886_ = msg.exitYaw;
                        p.m_5618_(msg.exitYaw);
                        p.f_20884_ = msg.exitYaw;
                        p.m_6541_(msg.exitYaw, 0);
                        p.m_6453_(p.m_20185_(), p.m_20186_(), p.m_20189_(),
                                msg.exitYaw, msg.exitPitch, 0, false);
                    }
                }
                // Runs even when the player was not found, so the tracker entry is cleared either
                // way.
                FpvPlayerTracker.unfreeze(msg.playerUUID, msg.exitYaw, msg.exitPitch);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
