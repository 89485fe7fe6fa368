/*
 * Reuses DroneItem and overrides its configureDrone hook so every drone passed to it gets
 * setThermal(true).
 */
package com.meltanor.item;

import com.meltanor.entity.DroneEntity;

import net.minecraft.world.item.Item;

/**
 * Spawns a thermal-vision FPV drone.
 */
public class ThermalDroneItem extends DroneItem {

    public ThermalDroneItem(Properties properties) {
        super(properties);
    }

    @Override
    protected void configureDrone(DroneEntity drone) {
        drone.setThermal(true);
    }
}
