/*
 * Acts as a server-level custom spawner that, once per configured interval, walks the level's
 * players and spawns small groups of kamikaze drones in the air above those who qualify. tick()
 * gates on config, skylight and a countdown, which is the only state kept between calls.
 * isEligible() applies the difficulty, sleep, night, sky and population limits. trySpawnFor()
 * tries a few random positions above the player and spawns one group at the first valid one, and
 * spawnOne() places each drone and turns it toward the player. All limits come from
 * MeltaNorConfig.INSTANCE.spawn, read anew on every tick.
 */
package com.meltanor.world;

import com.meltanor.MeltaNorConfig;
import com.meltanor.MeltaNorMod;
import com.meltanor.entity.KamikazeDroneEntity;
import com.meltanor.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * Periodically tries to spawn {@link KamikazeDroneEntity} near eligible players.
 */
public class DroneSpawner implements CustomSpawner {

    /**
     * The countdown to the next spawn pass starts at 0, so the first tick that passes the gates
     * decrements it to -1 and runs a pass at once.
     */
    private int nextTick = 0;

    @Override
    public void tick(ServerLevel level, boolean spawnEnemies) {
        MeltaNorConfig.Spawn cfg = MeltaNorConfig.INSTANCE.spawn;

        // Only run in dimensions with skylight
        if (!spawnEnemies || !cfg.enabled) return;
        if (!level.dimensionType().hasSkyLight()) return;

        // Tick-down timer — avoids spawning every single game tick
        if (--nextTick > 0) return;
        // With an interval of 600, the next 599 ticks return early and the 600th tick brings the
        // counter to 0 and runs the next pass.
        nextTick = cfg.spawn_interval_ticks;

        RandomSource random = level.getRandom();

        // Each player is checked independently, so one pass can spawn groups near several players.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isCreative()) continue;
            if (!isEligible(level, player, cfg)) continue;

            trySpawnFor(level, player, cfg, random);
        }
    }

    // ---- Eligibility ----

    private boolean isEligible(ServerLevel level, ServerPlayer player, MeltaNorConfig.Spawn cfg) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;

        // Time-since-rest check
        int ticksSinceRest = player.getStats().getValue(
                Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
        // 24000 ticks is one in-game day, so with min_days_without_sleep at 3 a player needs at
        // least 72000 ticks since last resting.
        if (ticksSinceRest < cfg.min_days_without_sleep * 24000) return false;

        // Night check — getSkyDarken() > 4 means the sky is dark.
        if (cfg.require_night && level.getSkyDarken() < 5) return false;

        // Open-sky check — block above the player's position must see the sky
        if (cfg.require_open_sky) {
            BlockPos above = player.blockPosition().above();
            if (!level.canSeeSky(above)) return false;
        }

        // Global cap
        int worldDrones = level.getEntities(
                EntityTypeTest.forClass(KamikazeDroneEntity.class),
                e -> true).size();
        if (worldDrones >= cfg.max_drones_per_dimension) return false;

        // Per-player cap
        AABB scan = player.getBoundingBox()
                .inflate(cfg.per_player_scan_range);
        int nearPlayer = level.getEntitiesOfClass(KamikazeDroneEntity.class, scan).size();
        return nearPlayer < cfg.max_drones_per_player;
    }

    // ---- Spawn attempt ----

    private void trySpawnFor(ServerLevel level, ServerPlayer player,
                              MeltaNorConfig.Spawn cfg, RandomSource random) {
        // This gives between 0 and 5 attempts, and a roll of 0 means no position is tried this
        // pass even for an eligible player.
        int attempts = random.nextInt(6);
        BlockPos playerPos = player.blockPosition();

        // Attempt a handful of random positions in above-player range
        for (int attempt = 0; attempt < attempts; attempt++) {
            // nextInt(2s+1) - s gives an offset from -s to s, so a spread of 16 becomes
            // nextInt(33) - 16, from -16 to 16. The spread must be at least 0 or the bound is not
            // positive.
            int xOff = random.nextInt(cfg.horizontal_spread * 2 + 1) - cfg.horizontal_spread;
            int zOff = random.nextInt(cfg.horizontal_spread * 2 + 1) - cfg.horizontal_spread;
            // Both bounds are included, so a min of 10 and a max of 20 place the candidate 10 to
            // 20 blocks above the player's block.
            int heightOff = Mth.randomBetweenInclusive(random,
                    cfg.height_above_player_min, cfg.height_above_player_max);

            BlockPos spawnPos = new BlockPos(
                    playerPos.getX() + xOff,
                    playerPos.getY() + heightOff,
                    playerPos.getZ() + zOff);

            // Extra sky check for the actual candidate position
            if (cfg.require_open_sky && !level.canSeeSky(spawnPos)) continue;

            BlockState blockState = level.getBlockState(spawnPos);
            FluidState fluidState = level.getFluidState(spawnPos);

            // The vanilla natural-spawn rule checks whether the block and fluid at the candidate
            // let this entity type spawn there.
            if (!NaturalSpawner.isValidEmptySpawnBlock(
                    level, spawnPos, blockState, fluidState, ModEntities.KAMIKAZE_DRONE)) {
                continue;
            }

            // Spawn group at this location
            int groupSize = Mth.randomBetweenInclusive(random,
                    cfg.spawn_group_min, cfg.spawn_group_max);

            for (int g = 0; g < groupSize; g++) {
                spawnOne(level, spawnPos, player, random);
            }

            // Only the first valid position is used, so at most one group spawns per player per
            // pass.
            return;
        }
    }

    private void spawnOne(ServerLevel level, BlockPos pos,
                           ServerPlayer player, RandomSource random) {
        // create may return null, and then only this drone is skipped while the rest of the group
        // continues.
        KamikazeDroneEntity drone = ModEntities.KAMIKAZE_DRONE.create(
                level, EntitySpawnReason.NATURAL);
        if (drone == null) return;

        // Small random scatter from exact spawn block
        BlockPos scatter = pos.offset(
                random.nextInt(3) - 1,
                random.nextInt(2),
                random.nextInt(3) - 1);
        if (!NaturalSpawner.isValidEmptySpawnBlock(level, scatter, level.getBlockState(scatter),
                level.getFluidState(scatter), ModEntities.KAMIKAZE_DRONE)) {
            scatter = pos;
        }

        // atan2(-dx, dz) in degrees gives the yaw that faces from the spawn block toward the
        // player. A player directly to the +z side gives yaw 0, and one to the +x side gives -90.
        float yaw = (float) (Math.atan2(
                -(player.getX() - scatter.getX()),
                player.getZ() - scatter.getZ()) * 180.0 / Math.PI);

        // Position and facing are set before finalizeSpawn, which receives the local difficulty at
        // the same block and no group data.
        drone.snapTo(scatter, yaw, 0f);
        drone.finalizeSpawn(level, level.getCurrentDifficultyAt(scatter),
                EntitySpawnReason.NATURAL, null);

        // This also adds any passengers the drone is carrying.
        level.addFreshEntityWithPassengers(drone);
        MeltaNorMod.LOGGER.debug("Spawned kamikaze drone at {} targeting {}",
                scatter, player.getName().getString());
    }
}
