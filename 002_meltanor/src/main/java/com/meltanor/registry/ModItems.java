/*
 * Declares the mod's items and its creative tab in two deferred registers under the meltanor
 * namespace. Each item is built by its supplier only when the register fires, not when this class
 * loads. The tab lists every entry of ITEMS in registration order, with the goggles as its icon.
 */
package com.meltanor.registry;

import com.meltanor.item.BatteryItem;
import com.meltanor.item.BetaFlightItem;
import com.meltanor.item.BombItem;
import com.meltanor.item.DroneItem;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.item.RemoteControlItem;
import com.meltanor.item.Rpg7Item;
import com.meltanor.item.ThermalDroneItem;
import com.meltanor.item.WeightItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Предметы мода и их вкладка в творческом режиме.
 * Items that carry per-stack data (links, charge, drone state) stack to one.
 */
public class ModItems {

    /**
     * Entries take effect only once this register is attached to the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "meltanor");

    /**
     * Holds only the creative tab declared below.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "meltanor");

    /**
     * One per stack, since the goggles keep their channels and current link in the tag.
     */
    public static final RegistryObject<Item> FPV_GOGGLES = ITEMS.register("fpv_goggles",
            () -> new FpvGogglesItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> REMOTE_CONTROL = ITEMS.register("remote_control",
            () -> new RemoteControlItem(new Item.Properties().m_41487_(1)));

    /**
     * The tag carries the placed drone's battery charge and RPG, so each drone stays its own
     * stack.
     */
    public static final RegistryObject<Item> DRONE = ITEMS.register("drone",
            () -> new DroneItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> THERMAL_DRONE = ITEMS.register("thermal_drone",
            () -> new ThermalDroneItem(new Item.Properties().m_41487_(1)));

    /**
     * One per stack, so each battery keeps its own charge tag.
     */
    public static final RegistryObject<Item> BATTERY = ITEMS.register("battery",
            () -> new BatteryItem(new Item.Properties().m_41487_(1)));

    /**
     * No stack-size call here, unlike the single-stack items above; this, the weight and the bomb
     * keep the default.
     */
    public static final RegistryObject<Item> RPG7 = ITEMS.register("rpg7",
            () -> new Rpg7Item(new Item.Properties()));

    public static final RegistryObject<Item> BETAFLIGHT = ITEMS.register("betaflight",
            () -> new BetaFlightItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> WEIGHT = ITEMS.register("weight",
            () -> new WeightItem(new Item.Properties()));

    public static final RegistryObject<Item> BOMB = ITEMS.register("bomb",
            () -> new BombItem(new Item.Properties(), 1));

    /** Вкладка со всеми предметами мода. */
    public static final RegistryObject<CreativeModeTab> TAB = CREATIVE_TABS.register("meltanor",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.meltanor"))
                    .m_257737_(() -> new ItemStack(FPV_GOGGLES.get()))
                    .m_257501_((parameters, output) -> ITEMS.getEntries().forEach(item -> output.m_246326_(item.get())))
                    .m_257652_());
}
