/*
 * Handles a player's request to move their goggles to the next or previous linked channel, using
 * the helmet goggles or else those in the main hand. It builds a sorted set of usable channels,
 * steps through it with wrap-around, writes the new channel and drone id into the goggles stack,
 * relinks the player through DroneLinkManager and sends a ChannelChangedResponsePacket to that
 * player alone.
 */
package com.meltanor.network;

import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.DroneLinkManager;
import com.meltanor.item.FpvGogglesItem;

import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C2S: Player requests a goggles channel change.
 * Server updates the goggles channel and re-links the player to the new drone.
 */
public class ChangeGogglesChannelPacket {

    /**
     * Only the sign is used: positive steps up, zero or negative steps down. It travels as one
     * byte, so values outside -128..127 lose their high bits.
     */
    private final int direction;

    public ChangeGogglesChannelPacket(int direction) {
        this.direction = direction;
    }

    public static void encode(ChangeGogglesChannelPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.direction);
    }

    public static ChangeGogglesChannelPacket decode(FriendlyByteBuf buf) {
        return new ChangeGogglesChannelPacket(buf.readByte());
    }

    public static void handle(ChangeGogglesChannelPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Find goggles in helmet slot first, then main hand
            ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
            ItemStack goggles;
            if (helmet.m_41720_() instanceof FpvGogglesItem) {
                goggles = helmet;
            } else {
                goggles = player.m_21205_();
                if (!(goggles.m_41720_() instanceof FpvGogglesItem)) return;
            }

            int currentChannel = FpvGogglesItem.getChannel(goggles);
            Map<Integer, UUID> linkedDrones = FpvGogglesItem.getLinkedDrones(goggles);
            // With one or no linked drone there is nothing to switch to.
            if (linkedDrones.size() <= 1) return;

            ServerLevel level = player.m_284548_();
            
            // Filter to channels that are "usable" 
            // (either the current one, or one that still has battery left)
            TreeSet<Integer> channels = new TreeSet<>();
            // The current channel is always kept as the anchor for stepping; another channel
            // counts only if its drone is loaded in this level and hasBattery() is true.
            for (Map.Entry<Integer, UUID> e : linkedDrones.entrySet()) {
                int ch = e.getKey();
                if (ch == currentChannel) {
                    channels.add(ch);
                    continue;
                }
                
                Entity ent = level.m_8791_(e.getValue());
                if (ent instanceof DroneEntity drone) {
                    if (drone.hasBattery()) {
                        channels.add(ch);
                    }
                }
                // A dead or missing drone is only skipped if it is NOT the current channel.
            }
            
            if (channels.size() <= 1) return;

            int newChannel = currentChannel;
            // Example: usable {1, 3, 5}, current 5, positive: higher(5) is null, so it wraps to
            // first() = 1; negative from 1 wraps to last() = 5. A current channel absent from the
            // set still works, as higher and lower accept any value.
            int dir = msg.direction > 0 ? 1 : -1;
            if (dir > 0) {
                Integer next = channels.higher(currentChannel);
                newChannel = (next != null) ? next : channels.first();
            } else {
                Integer prev = channels.lower(currentChannel);
                newChannel = (prev != null) ? prev : channels.last();
            }

            if (newChannel == currentChannel) return;

            if (newChannel != currentChannel) {
                UUID newDroneId = linkedDrones.get(newChannel);
                if (newDroneId == null) return;

                // Channel and linked drone id are written together so the stack stays consistent
                // before the player is relinked and told.
                FpvGogglesItem.setChannel(goggles, newChannel);
                FpvGogglesItem.setLinkedDroneId(goggles, newDroneId);

                DroneLinkManager.linkDrone(newDroneId, player.m_20148_());

                // Notify client of the channel change
                ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new ChannelChangedResponsePacket(newChannel)
                );
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
