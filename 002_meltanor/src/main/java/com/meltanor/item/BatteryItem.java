package com.meltanor.item;

import com.meltanor.client.BatteryData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Drone battery. Right-clicking a drone attaches it (DroneEntity); the charge travels in the
 * stack's tag, so a battery taken off a drone keeps what is left.
 */
public class BatteryItem extends Item {
    private static final String TAG_BATTERY = "BatteryData";

    public BatteryItem(Properties properties) {
        super(properties);
    }

    /** A stack without data is a fresh, fully charged pack. */
    public static BatteryData getBatteryData(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TAG_BATTERY)
                ? BatteryData.fromNbt(tag.m_128469_(TAG_BATTERY)) : BatteryData.defaults();
    }

    public static void setBatteryData(ItemStack stack, BatteryData data) {
        stack.m_41784_().m_128365_(TAG_BATTERY, data.toNbt());
    }
}
