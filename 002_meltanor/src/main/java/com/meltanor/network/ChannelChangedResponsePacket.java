/*
 * Tells the client its goggles' new channel and shows it to the local player as a translated,
 * coloured message. encode writes the channel as one byte and decode reads it back signed, so only
 * channels in -128..127 arrive unchanged.
 */
package com.meltanor.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: Notify client that the goggles channel has changed.
 * Sent by server after processing ChangeGogglesChannelPacket.
 */
public class ChannelChangedResponsePacket {

    private final int channel;

    public ChannelChangedResponsePacket(int channel) {
        this.channel = channel;
    }

    public static void encode(ChannelChangedResponsePacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.channel);
    }

    public static ChannelChangedResponsePacket decode(FriendlyByteBuf buf) {
        return new ChannelChangedResponsePacket(buf.readByte());
    }

    public static void handle(ChannelChangedResponsePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Runs on the client's main thread; if mc.f_91074_ is null the notice is dropped. The
            // translation argument is "R" plus the channel, e.g. channel 3 gives "R3".
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            // Display channel change message in action bar
            mc.f_91074_.m_5661_(
                Component.m_237110_(
                    "item.meltanor.fpv_goggles.channel_changed", "R" + msg.channel
                ).m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                true // true = action bar
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
