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

/**
 * Пакет для снятия FPV очков: снимает очки с головы и
 * возвращает в инвентарь (выбрасывает, если нет места), завершает FPV.
 */
public class RemoveGogglesPacket {
    
    private final UUID droneId;
    
    public RemoveGogglesPacket(UUID droneId) {
        this.droneId = droneId;
    }
    
    public static void encode(RemoveGogglesPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
    }
    
    public static RemoveGogglesPacket decode(FriendlyByteBuf buf) {
        return new RemoveGogglesPacket(buf.m_130259_());
    }
    
    public static void handle(RemoveGogglesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            
            // Находим дрон по UUID в мире игрока.
            ServerLevel level = player.m_284548_();
            Entity entity = level.m_8791_(msg.droneId);
            
            // Снимаем очки со слота HEAD и возвращаем в инвентарь.
            ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
            // Дрон должен быть привязан к очкам на голове игрока.
            boolean linkedToGoggles = helmet.m_41720_() instanceof FpvGogglesItem
                && FpvGogglesItem.getLinkedDrones(helmet).containsValue(msg.droneId);
            if (helmet.m_41720_() instanceof FpvGogglesItem) {
                player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
                // Если инвентарь переполнен — выбрасываем очки рядом.
                if (!player.m_150109_().m_36054_(helmet)) {
                    player.m_36176_(helmet, false);
                }
            }
            
            // Восстанавливаем состояние игрока: возвращаем физику и отключаем полёт.
            player.f_19794_ = false; // noPhysics = false
            player.m_150110_().f_35935_ = false; // flying = false
            player.m_150110_().f_35936_ = player.m_7500_() || player.m_5833_(); // mayfly = creative/spectator
            player.m_6885_();
            
            PilotBodyManager.onExitFPV(player);
            FPVMod.removeActiveDrone(player.m_20148_());
            if (!linkedToGoggles) return;
            FPVMod.releaseServerDroneTicket(msg.droneId, player.m_284548_());
            
            if (entity instanceof DroneEntity drone) {
                // Отвязываем дрон от игрока и возвращаем в обычное состояние.
                drone.setInFpv(false);
                drone.setOwner(null);
                drone.setBeingControlled(false);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
