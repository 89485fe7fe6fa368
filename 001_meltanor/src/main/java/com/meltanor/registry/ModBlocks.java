/*
 * Creates and registers the mod's wreckage block under the meltanor namespace as soon as the class
 * loads, and registers its matching inventory item only when register() is called. The block field
 * is filled by a static initializer, so it already exists when register() wraps it in a BlockItem.
 * The item field stays null until register() has run, and other code checks for that.
 */
package com.meltanor.registry;

import com.meltanor.MeltaNorMod;
import com.meltanor.block.DroneWreckageBlock;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ModBlocks {

    /**
     * Strength 0.5 makes the block quick to break, and noOcclusion stops it from hiding the faces
     * of neighbouring blocks.
     */
    public static final Block DRONE_WRECKAGE = register(
            "drone_wreckage",
            DroneWreckageBlock::new,
            BlockBehaviour.Properties.of()
                    .strength(0.5f)
                    .noOcclusion()
    );

    /** BlockItem for the wreckage block, also used for creative tab placement. */
    public static Item droneWreckageItem;

    private ModBlocks() {}

    /**
     * The caller passes ready properties, and the helper attaches the id before the factory builds
     * the block, so the block is constructed with the same key it is registered under.
     */
    private static <T extends Block> T register(String name, Function<BlockBehaviour.Properties, T> factory,
                                                 BlockBehaviour.Properties properties) {
        Identifier id = Identifier.fromNamespaceAndPath("meltanor", name);
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, id);
        T block = factory.apply(properties.setId(key));
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }

    public static void register() {
        // Register block item (inventory representation + placement)
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("meltanor", "drone_wreckage"));
        // The item uses the same path as the block, so both share the identifier
        // meltanor:drone_wreckage in their separate registries.
        droneWreckageItem = Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(DRONE_WRECKAGE, new Item.Properties().setId(itemKey)));

        MeltaNorMod.LOGGER.info("Registered meltanor blocks");
    }
}
