/*
 * Server-side entry point that loads the JSON config, runs the block, entity, item, packet and FPV
 * setup calls in sequence, and hooks level loading. The level-load hook adds a DroneSpawner only
 * to the overworld. The spawner list is read and written through a mixin accessor on the server
 * level. LOGGER is the shared logger that other classes, such as the config loader, write their
 * warnings to.
 */
package com.meltanor;

import com.meltanor.fpv.FPVManager;
import com.meltanor.mixin.ServerLevelAccessor;
import com.meltanor.network.ModPackets;
import com.meltanor.registry.ModBlocks;
import com.meltanor.registry.ModEntities;
import com.meltanor.registry.ModItems;
import com.meltanor.world.DroneSpawner;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeltaNorMod implements ModInitializer {
    public static final String MOD_ID = "meltanor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Config first.
        MeltaNorConfig.load();
        ModBlocks.register();
        ModEntities.register();
        ModItems.register();
        ModPackets.register();
        FPVManager.init();
        // Wave spawning: swap in a copied custom-spawner list with a DroneSpawner
        // appended whenever the overworld loads.
        ServerLevelEvents.LOAD.register((server, level) -> {
            // The hook fires for every level that loads, but only the overworld passes this check,
            // so wave spawning never runs in other dimensions.
            if (level.dimension() == Level.OVERWORLD) {
                ServerLevelAccessor acc = (ServerLevelAccessor) level;
                List<CustomSpawner> modified =
                        new ArrayList<>(acc.meltanor$getCustomSpawners());
                // The new spawner goes after the existing ones, so it ticks after the other custom
                // spawners.
                modified.add(new DroneSpawner());
                acc.meltanor$setCustomSpawners(modified);
                LOGGER.info("DroneSpawner attached to {}", level.dimension());
            }
        });
        LOGGER.info("FPV Drone mod initialized (stage: server loop M1/M2/M3/M5/M6/M7)");
    }
}
