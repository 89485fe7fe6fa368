package com.meltanor.item;

import com.meltanor.client.BatteryData;
import com.meltanor.entity.DroneEntity;
import com.meltanor.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Places an FPV drone on the block it is used on. The battery (with its charge) and the RPG that
 * DroneEntity.toItemStack stored when the drone was picked up come back with it.
 */
public class DroneItem extends Item {

    public DroneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        DroneEntity drone = ModEntities.DRONE.get().m_20615_(level);
        if (drone == null) {
            return InteractionResult.FAIL;
        }
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Player player = context.m_43723_();
        drone.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                player != null ? player.m_146908_() : 0.0f, 0.0f);

        ItemStack stack = context.m_43722_();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128471_("HasBattery")) {
            BatteryData battery = BatteryData.fromNbt(tag.m_128469_("BatteryData"));
            drone.setBattery(battery);
            drone.setServerUsedMah(battery.getCapacityMah() - battery.getRemainingMah());
            drone.setHasBattery(true);
        }
        drone.setHasRpg(tag != null && tag.m_128471_("HasRpg"));
        configureDrone(drone);

        level.m_7967_(drone);
        stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    /** Hook for drone variants, called before the drone enters the level. */
    protected void configureDrone(DroneEntity drone) {
    }
}
