package com.meltanor.item;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Remote control. Right-clicking a drone links it (DroneEntity); a linked remote is needed to arm.
 * The link and the drone's video channel live in the stack's tag; the goggles keep their current
 * link under the same keys.
 */
public class RemoteControlItem extends Item {
    static final String TAG_LINKED_DRONE = "LinkedDrone";
    static final String TAG_CHANNEL = "Channel";

    public RemoteControlItem(Properties properties) {
        super(properties);
    }

    /** Works on any stack; empty without a tag or a link. */
    public static Optional<UUID> getLinkedDroneId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(TAG_LINKED_DRONE)
                ? Optional.of(tag.m_128342_(TAG_LINKED_DRONE)) : Optional.empty();
    }

    public static void setLinkedDroneId(ItemStack stack, UUID droneId) {
        stack.m_41784_().m_128362_(TAG_LINKED_DRONE, droneId);
    }

    public static void setChannel(ItemStack stack, int channel) {
        stack.m_41784_().m_128405_(TAG_CHANNEL, channel);
    }

    public static void clearLink(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(TAG_LINKED_DRONE);
        }
    }
}
