/*
 * Handles using the item on a living entity: a DroneEntity gains a fixed weight, the stack gets
 * m_41774_(1) unless the player's m_150110_().f_35937_ flag is set, and the player receives the
 * weight.applied message; other targets get PASS.
 */
package com.meltanor.item;

import com.meltanor.entity.DroneEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Weight item — right-click a drone to add weight to it.
 * The item is consumed unless the player is in creative mode.
 */
public class WeightItem extends Item {

    /**
     * Added in full on each successful use, so two uses add 500.
     */
    private static final float WEIGHT_INCREMENT = 250f;

    public WeightItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player,
                                     LivingEntity target, InteractionHand hand) {
        if (target instanceof DroneEntity drone) {
            // Weight, stack change and message happen only when this flag is false, but drones
            // still get a result built from the same flag.
            if (!player.m_9236_().f_46443_) {
                drone.addWeight(WEIGHT_INCREMENT);
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                player.m_5661_(
                        Component.m_237115_("item.meltanor.weight.applied")
                                .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                        true);
            }
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }
}
