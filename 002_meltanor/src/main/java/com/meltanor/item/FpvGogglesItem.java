/*
 * Keeps FPV goggles' drone links in the stack's tag and makes the item a GeckoLib-drawn helmet.
 * Channel slots sit in a compound under TAG_DRONES, keyed by the channel number as a string. The
 * current link and current channel reuse RemoteControlItem's keys, so the same static reads work
 * on goggles and remotes. linkDroneOnChannel and clearLink change the slots and the link together,
 * so after linking a drone sits on one channel only.
 */
package com.meltanor.item;

import com.meltanor.client.renderer.FpvGogglesArmorRenderer;
import com.meltanor.entity.DroneEntity;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * FPV goggles, worn on the head and drawn by FpvGogglesArmorRenderer.
 * A pair keeps one drone per video channel (R1..R8) and a current link, the drone on the current
 * channel; all of it lives in the stack's tag.
 */
public class FpvGogglesItem extends ArmorItem implements GeoItem {
    private static final String TAG_DRONES = "LinkedDrones";

    /**
     * One cache per item instance, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public FpvGogglesItem(Properties properties) {
        super(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private FpvGogglesArmorRenderer renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // The renderer is built on first use and reused after that; prepForRender sets it
                // up for each call's entity, stack and slot before it is returned.
                if (this.renderer == null) {
                    this.renderer = new FpvGogglesArmorRenderer();
                }
                this.renderer.prepForRender(entity, stack, slot, original);
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** The current link; works on any stack, empty without a tag. */
    public static Optional<UUID> getLinkedDroneId(ItemStack stack) {
        return RemoteControlItem.getLinkedDroneId(stack);
    }

    public static void setLinkedDroneId(ItemStack stack, UUID droneId) {
        RemoteControlItem.setLinkedDroneId(stack, droneId);
    }

    public static boolean isLinked(ItemStack stack) {
        return getLinkedDroneId(stack).isPresent();
    }

    public static int getChannel(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Reads the shared TAG_CHANNEL key directly; a stack with no channel set reports
        // MIN_CHANNEL.
        return tag != null && tag.m_128441_(RemoteControlItem.TAG_CHANNEL)
                ? tag.m_128451_(RemoteControlItem.TAG_CHANNEL) : DroneEntity.MIN_CHANNEL;
    }

    public static void setChannel(ItemStack stack, int channel) {
        RemoteControlItem.setChannel(stack, channel);
    }

    /** Channel -> drone, in channel order. */
    public static Map<Integer, UUID> getLinkedDrones(ItemStack stack) {
        Map<Integer, UUID> drones = new TreeMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // A missing TAG_DRONES compound reads as empty. Only keys from MIN_CHANNEL to
            // MAX_CHANNEL that hold a UUID are picked up, and the TreeMap keeps them sorted by
            // channel.
            CompoundTag slots = tag.m_128469_(TAG_DRONES);
            for (int ch = DroneEntity.MIN_CHANNEL; ch <= DroneEntity.MAX_CHANNEL; ch++) {
                if (slots.m_128403_(String.valueOf(ch))) {
                    drones.put(ch, slots.m_128342_(String.valueOf(ch)));
                }
            }
        }
        return drones;
    }

    /** Whether the drone is on one of the channels or is the current link. */
    public static boolean isLinkedTo(ItemStack stack, UUID droneId) {
        // Both places are checked because setLinkedDroneId alone sets the current link without
        // filling a slot.
        return getLinkedDrones(stack).containsValue(droneId)
                || getLinkedDroneId(stack).map(droneId::equals).orElse(false);
    }

    /** Puts the drone on the channel (off any other one) and makes it the current link. */
    public static void linkDroneOnChannel(ItemStack stack, int channel, UUID droneId) {
        // Removing the drone first keeps it on one channel: with drone A on channel 2, linking A
        // on channel 5 deletes key "2" and writes key "5". A different drone already on channel 5
        // is overwritten.
        CompoundTag slots = withoutDrone(stack, droneId);
        slots.m_128362_(String.valueOf(channel), droneId);
        // The slots compound may be a new one that is not yet in the tag, so it is written back.
        stack.m_41784_().m_128365_(TAG_DRONES, slots);
        setChannel(stack, channel);
        setLinkedDroneId(stack, droneId);
    }

    /** Drops the current link and that drone's channel; the other channels stay. */
    public static void clearLink(ItemStack stack) {
        // The slots are trimmed before the link key goes, because the drone to drop is read from
        // that key.
        getLinkedDroneId(stack).ifPresent(id -> stack.m_41784_().m_128365_(TAG_DRONES, withoutDrone(stack, id)));
        RemoteControlItem.clearLink(stack);
    }

    public static void setLastDronePosition(ItemStack stack, double x, double y, double z) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128347_("LastDroneX", x);
        tag.m_128347_("LastDroneY", y);
        tag.m_128347_("LastDroneZ", z);
    }

    private static CompoundTag withoutDrone(ItemStack stack, UUID droneId) {
        CompoundTag slots = stack.m_41784_().m_128469_(TAG_DRONES);
        // Walks a separate map built from the tag while removing from slots, so nothing is changed
        // during its own iteration; every channel holding the drone is cleared.
        getLinkedDrones(stack).forEach((ch, id) -> {
            if (id.equals(droneId)) {
                slots.m_128473_(String.valueOf(ch));
            }
        });
        return slots;
    }
}
