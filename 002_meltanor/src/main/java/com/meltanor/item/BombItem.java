/*
 * Defines an item that keeps a fixed integer tier supplied at construction.
 */
package com.meltanor.item;

import net.minecraft.world.item.Item;

public class BombItem extends Item {
    private final int tier;

    public BombItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }
}
