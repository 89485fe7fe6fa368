/*
 * Registers the mod's five items (two spawn eggs, the jammer, the remote terminal and a plain
 * crafting part) through one helper that gives each factory its registry key. register() then
 * places them in vanilla creative tabs through Fabric tab events. The spawn eggs read ModEntities
 * fields, so loading this class first loads and registers the entity types. The functional-blocks
 * entry relies on ModBlocks.register() having set the wreckage item by the time that tab's
 * listener runs.
 */
package com.meltanor.registry;

import com.meltanor.MeltaNorMod;
import com.meltanor.item.JammerItem;
import com.meltanor.item.RemoteTerminalItem;

import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

public final class ModItems {

    public static final Item KAMIKAZE_DRONE_SPAWN_EGG = register(
            "kamikaze_drone_spawn_egg",
            key -> new SpawnEggItem(new Item.Properties()
                    .spawnEgg(ModEntities.KAMIKAZE_DRONE)
                    .setId(key))
    );

    public static final Item PLAYER_DRONE_SPAWN_EGG = register(
            "player_drone_spawn_egg",
            key -> new SpawnEggItem(new Item.Properties()
                    .spawnEgg(ModEntities.PLAYER_DRONE)
                    .setId(key))
    );

    /** Radio-frequency jammer. */
    public static final Item JAMMER = register(
            "jammer",
            key -> new JammerItem(
                    new Item.Properties().stacksTo(16).setId(key))
    );

    /** Drone controller. */
    public static final Item REMOTE_TERMINAL = register(
            "remote_terminal",
            key -> new RemoteTerminalItem(new Item.Properties().stacksTo(1).setId(key))
    );

    /** Generic crafting ingredient. */
    public static final Item DRONE_PART = register(
            "drone_part",
            key -> new Item(new Item.Properties().setId(key))
    );

    private ModItems() {}

    /**
     * Unlike the block helper, the factory receives the key rather than prepared properties, so
     * each item can set options such as stack size itself before calling setId.
     */
    private static Item register(String name, Function<ResourceKey<Item>, Item> factory) {
        Identifier id = Identifier.fromNamespaceAndPath("meltanor", name);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        Item item = factory.apply(key);
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    public static void register() {
        // Each prepend puts its item at the front of the tab, so within one listener the later
        // call ends up first and the player-drone egg is listed before the kamikaze egg.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.SPAWN_EGGS)
                .register((CreativeModeTabEvents.ModifyOutput) output -> {
                    output.prepend(KAMIKAZE_DRONE_SPAWN_EGG);
                    output.prepend(PLAYER_DRONE_SPAWN_EGG);
                });

        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES)
                .register((CreativeModeTabEvents.ModifyOutput) output -> {
                    output.prepend(REMOTE_TERMINAL);
                });

        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT)
                .register((CreativeModeTabEvents.ModifyOutput) output -> {
                    output.prepend(JAMMER);
                });

        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS)
                .register((CreativeModeTabEvents.ModifyOutput) output -> {
                    output.prepend(DRONE_PART);
                });

        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                .register((CreativeModeTabEvents.ModifyOutput) output -> {
                    // The field is null until ModBlocks.register() runs, and the check keeps a
                    // null entry out of the tab.
                    if (ModBlocks.droneWreckageItem != null)
                        output.prepend(ModBlocks.droneWreckageItem);
                });

        MeltaNorMod.LOGGER.info("Registered meltanor items");
    }
}
