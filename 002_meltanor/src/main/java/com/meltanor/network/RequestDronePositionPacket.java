package com.meltanor.network;

import com.meltanor.entity.DroneEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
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
            Entity entity = level.m_8791_(msg.droneId);
            
            if (entity != null) {
                // Поднимаем дрон над поверхностью, чтобы не телепортировать игрока в землю.
                if (entity instanceof DroneEntity drone) {
                    drone.ensureAboveGround();
                }
                // Отправляем обратно позицию дрона
                Vec3 pos = entity.m_20182_();
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new DronePositionResponsePacket(msg.droneId, pos.f_82479_, pos.f_82480_, pos.f_82481_, true));
            } else {
                // Дрон не найден
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new DronePositionResponsePacket(msg.droneId, 0, 0, 0, false));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
