/*
 * Handles a client request to start flying a drone. The server checks that the sender wears
 * FpvGogglesItem in the head slot, that the goggles link to the requested drone, and that the
 * drone is loaded in the sender's level and has a battery. A missing drone or battery is answered
 * with an FpvEntryRejectedPacket carrying a translation key; the other failed checks drop the
 * request silently. On success it spawns the pilot body, marks the drone in FPV, records it as the
 * sender's active drone, sends the drone position to the pilot, notifies tracking clients with
 * FpvStatePacket, and moves the pilot onto the drone.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.PilotBodyManager;
import com.meltanor.item.FpvGogglesItem;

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
 * Client -> Server: Pilot enters FPV for a drone linked to the worn goggles.
 */
public class EnterFpvPacket {

    /**
     * Must appear in the link list of the goggles worn on the head.
     */
    private final UUID droneId;

    public EnterFpvPacket(UUID droneId) {
        this.droneId = droneId;
    }

    public static void encode(EnterFpvPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
    }

    public static EnterFpvPacket decode(FriendlyByteBuf buf) {
        return new EnterFpvPacket(buf.m_130259_());
    }

    public static void handle(EnterFpvPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
            // Only the head slot counts; goggles held or carried elsewhere make the request drop
            // with no rejection sent.
            if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return;

            // Drone gözlüğe bağlı olmalı (çoklu link listesi veya eski tekli link).
            if (!FpvGogglesItem.isLinkedTo(helmet, msg.droneId)) return;

            ServerLevel level = player.m_284548_();
            Entity entity = level.m_8791_(msg.droneId);
            if (!(entity instanceof DroneEntity drone)) {
                ModNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new FpvEntryRejectedPacket(msg.droneId, "meltanor.status.drone_not_found"));
                return;
            }
            if (!drone.hasBattery()) {
                // Batarya yoksa FPV'ye girilmez — pilot body spawn edilmeden entry reject dönüyor.
                ModNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new FpvEntryRejectedPacket(msg.droneId, "meltanor.status.no_battery"));
                return;
            }

            // Each check has already passed at this point, so the body, the FPV flag and the
            // active-drone entry are set together.
            PilotBodyManager.onEnterFPV(player);

            drone.setInFpv(true);
            drone.ensureAboveGround();
            // DroneSyncPacket compares against this entry before accepting controlled syncs from
            // this player.
            FPVMod.setActiveDrone(player.m_20148_(), msg.droneId);
            player.m_6210_();
            // Drone pozisyonunu cliente gönder.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new DronePositionResponsePacket(msg.droneId, drone.m_20185_(), drone.m_20186_(), drone.m_20189_(), true));
            // FPV durumunu oyuncuyu izleyen clientlara bildir.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> player),
                    new FpvStatePacket(player.m_20148_(), true));

            player.f_19794_ = true;
            player.m_150110_().f_35935_ = true;
            player.m_150110_().f_35936_ = true;
            player.f_19789_ = 0;
            // Pilotu drone'un konumuna taşı; oyuncunun kendi yaw/pitch değerleri korunur.
            player.m_19890_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_(), player.m_146908_(), player.m_146909_());
            player.m_146867_();
            player.m_5616_(player.m_146908_());
            player.m_5618_(player.m_146908_());
        });
        ctx.get().setPacketHandled(true);
    }
}
