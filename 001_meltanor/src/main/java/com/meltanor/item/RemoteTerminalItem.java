/*
 * Turns a block click into first-person control of the player's own drone. On the server, useOn
 * first scans the level for a living PlayerDroneEntity owned by the player and, if one exists,
 * passes it straight to FPVManager.enter. Otherwise it creates a drone, sets the owner, places it
 * above the clicked block, adds it to the level with a sound, and then enters FPV. The client side
 * only reports success.
 */
package com.meltanor.item;

import com.meltanor.MeltaNorMod;
import com.meltanor.entity.PlayerDroneEntity;
import com.meltanor.fpv.FPVManager;
import com.meltanor.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Right-clicking a block summons the player's {@link PlayerDroneEntity} (or reuses
 * the one they already own) and enters FPV control immediately.
 */
public class RemoteTerminalItem extends Item {

    public RemoteTerminalItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Spawning and FPV entry happen only on the server.
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        Level level = context.getLevel();
        // A null player also fails the pattern match, so the click yields PASS.
        if (!(level instanceof ServerLevel serverLevel) || !(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        // Reuse keeps one owned drone per player in this level. The search covers only this
        // ServerLevel.
        PlayerDroneEntity existing = findOwnedDrone(serverLevel, player);
        if (existing != null) {
            MeltaNorMod.LOGGER.info("Remote terminal: {} already has drone {} -> enter FPV directly",
                    player.getGameProfile().name(), existing.getUUID());
            // On this path the boolean from enter picks SUCCESS or FAIL. The fresh-spawn path
            // below ignores it and always returns SUCCESS.
            boolean ok = FPVManager.enter(player, existing);
            return ok ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }

        BlockPos clicked = context.getClickedPos();
        BlockPos spawnPos = clicked.above();

        PlayerDroneEntity drone = ModEntities.PLAYER_DRONE.create(serverLevel, EntitySpawnReason.MOB_SUMMONED);
        if (drone == null) {
            MeltaNorMod.LOGGER.warn("Remote terminal: PLAYER_DRONE.create returned null at {}", spawnPos);
            return InteractionResult.FAIL;
        }
        // findOwnedDrone matches on this owner UUID, so later clicks reuse this drone instead of
        // spawning another.
        drone.setOwner(player.getUUID());
        // Example: clicking a block at y=64 gives spawnPos y=65; atCenterOf yields 65.5 and the
        // offset makes it 66.0. Yaw follows the player's horizontal facing, and pitch is level.
        drone.snapTo(Vec3.atCenterOf(spawnPos).add(0.0, 0.5, 0.0),
                context.getHorizontalDirection().toYRot(), 0.0f);
        serverLevel.addFreshEntityWithPassengers(drone);
        serverLevel.playSound(null, spawnPos, SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.PLAYERS, 1.0f, 1.2f);
        MeltaNorMod.LOGGER.info("Remote terminal: summoned player drone {} at {} for {}, entering FPV",
                drone.getUUID(), drone.blockPosition(), player.getGameProfile().name());

        FPVManager.enter(player, drone);
        return InteractionResult.SUCCESS;
    }

    /**
     * This is a linear pass over every entity in the level, so its cost grows with the entity
     * count. It returns the first living match, or null when none exists.
     */
    private static PlayerDroneEntity findOwnedDrone(ServerLevel level, Player player) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof PlayerDroneEntity drone
                    && drone.isAlive()
                    && player.getUUID().equals(drone.getOwnerUUID())) {
                return drone;
            }
        }
        return null;
    }
}
