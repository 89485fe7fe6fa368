/*
 * Gives the RPG-7 item a tooltip hook that adds one line per call, picking its key and color from
 * the static Screen.m_96638_() check; construction simply passes the properties to Item.
 */
package com.meltanor.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * RPG-7 weapon item.
 * Shows its usage tooltip while shift is held.
 */
public class Rpg7Item extends Item {

    public Rpg7Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The stack, level and flag are never read, so all RPG-7 stacks show the same line at
        // once.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.meltanor.rpg7.usage")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237115_("item.meltanor.hold_shift")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
