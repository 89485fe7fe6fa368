/*
 * The client asks the server where a drone is, by UUID. The server answers only that player with a
 * DronePositionResponsePacket. The answer carries true and the coordinates when the drone is
 * loaded in the player's level and linked to the goggles on the player's head. Otherwise it
 * carries false and zeros. Before answering, the server lifts the drone with ensureAboveGround, so
 * the position it reports is the adjusted one.
 */
package com.meltanor.network;

import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Пакет запроса позиции дрона (клиент → сервер).
 */
public class RequestDronePositionPacket {
    
    private final UUID droneId;
    
    public RequestDronePositionPacket(UUID droneId) {
        this.droneId = droneId;
    }
    
    public static void encode(RequestDronePositionPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
    }
    
    public static RequestDronePositionPacket decode(FriendlyByteBuf buf) {
        return new RequestDronePositionPacket(buf.m_130259_());
    }
    
    public static void handle(RequestDronePositionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            
            // Находим дрон по UUID в мире игрока.
            ServerLevel level = player.m_284548_();
            // The UUID lookup covers only the player's current level. A drone loaded elsewhere
            // counts as not found.
            Entity entity = level.m_8791_(msg.droneId);
            // Отвечаем только о дроне, привязанном к очкам на голове игрока.
            ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
            // Because of short-circuit evaluation, isLinkedTo runs only when the head item is
            // goggles.
            boolean linked = helmet.m_41720_() instanceof FpvGogglesItem
                    && FpvGogglesItem.isLinkedTo(helmet, msg.droneId);
            
            // Both conditions must hold. If either fails, the player gets a reply flagged false,
            // never silence.
            if (entity instanceof DroneEntity drone && linked) {
                // Поднимаем дрон над поверхностью, чтобы не телепортировать игрока в землю.
                drone.ensureAboveGround();
                // Отправляем обратно позицию дрона
                Vec3 pos = entity.m_20182_();
                // The position is read after ensureAboveGround, so the client gets the lifted
                // coordinates.
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new DronePositionResponsePacket(msg.droneId, pos.f_82479_, pos.f_82480_, pos.f_82481_, true));
            } else {
                // Дрон не найден или не привязан к очкам
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new DronePositionResponsePacket(msg.droneId, 0, 0, 0, false));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
