/*
 * Lets a player open an OsdBuilderScreen for a DroneEntity by using this item on it, and adds a
 * tooltip line that depends on Screen.m_96638_(). The interaction override passes drone targets to
 * a private client-only helper, which reads the drone's OsdLayout and builds the screen from it;
 * any other target returns PASS.
 */
package com.meltanor.item;

import com.meltanor.client.osd.OsdLayout;
import com.meltanor.entity.DroneEntity;
import com.meltanor.gui.screen.OsdBuilderScreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

public class BetaFlightItem extends Item {
    public BetaFlightItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (target instanceof DroneEntity drone) {
            // The screen opens only when the level's f_46443_ flag is set, and that same flag is
            // handed to m_19078_ to build the returned result.
            if (player.m_9236_().f_46443_) {
                openConfigScreen(drone);
            }
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Exactly one tooltip line is added per call: the gray usage text or the dark-gray
        // hold-shift hint.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.meltanor.betaflight.usage").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237115_("item.meltanor.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void openConfigScreen(DroneEntity drone) {
        OsdLayout layout = drone.getOsdLayout();
        // Builds the screen with null as its first argument, plus the drone and its layout, and
        // passes it to m_91152_ on the m_91087_() instance.
        Minecraft.m_91087_().m_91152_(new OsdBuilderScreen(null, drone, layout));
    }
}
