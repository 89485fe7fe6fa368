/*
 * Delivers the server's refusal of an FPV entry to the client. The drone UUID and a translation
 * key travel over the wire, and handle shows the key as an orange (0xFF9436) component through
 * m_5661_ with true. It then flags the local player for goggle removal through FPVClientMod, and
 * does nothing when there is no local player.
 */
package com.meltanor.network;

import com.meltanor.FPVClientMod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: Drone entry was not accepted; shows the reason and marks
 * the goggles for removal.
 */
public class FpvEntryRejectedPacket {

    private final UUID droneId;
    /**
     * A translation key such as meltanor.status.no_battery, resolved on the client rather than
     * sent as finished text.
     */
    private final String reason;

    public FpvEntryRejectedPacket(UUID droneId, String reason) {
        this.droneId = droneId;
        this.reason = reason;
    }

    public static void encode(FpvEntryRejectedPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.m_130070_(msg.reason);
    }

    public static FpvEntryRejectedPacket decode(FriendlyByteBuf buf) {
        return new FpvEntryRejectedPacket(buf.m_130259_(), buf.m_130277_());
    }

    public static void handle(FpvEntryRejectedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            mc.f_91074_.m_5661_(Component.m_237115_(msg.reason)
                    .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
            FPVClientMod.markShouldRemoveGoggles(mc.f_91074_.m_20148_());
        });
        ctx.get().setPacketHandled(true);
    }
}
