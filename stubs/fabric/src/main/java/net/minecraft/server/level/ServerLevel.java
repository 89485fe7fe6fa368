// Stand-in for Minecraft's ServerLevel: time, difficulty and custom spawners; ticks its spawners and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;

public class ServerLevel extends Level {
    /**
     * Always empty here, so tick runs none; Minecraft's overworld has several.
     */
    private final List<CustomSpawner> customSpawners = List.of();
    /** Client levels shown this level: told of each entity added. */
    public final List<Consumer<Entity>> watchers = new ArrayList<>();
    private long dayTime;
    private Difficulty difficulty = Difficulty.NORMAL;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, new DimensionType(true));
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public void tick() {
        // Always advances here; Minecraft stops it when the daylight-cycle game rule is off.
        dayTime++;
        boolean spawnEnemies = difficulty != Difficulty.PEACEFUL;
        for (CustomSpawner spawner : customSpawners) {
            spawner.tick(this, spawnEnemies);
        }
        for (Entity entity : entityList()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        dropRemovedEntities();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        watchers.forEach(w -> w.accept(entity));
        // Always true here; Minecraft returns false on a duplicate UUID.
        return true;
    }

    public void addFreshEntityWithPassengers(Entity entity) {
        // Adds no passengers, unlike Minecraft.
        addFreshEntity(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return entityList();
    }

    public List<ServerPlayer> players() {
        return entityList().stream().filter(e -> e instanceof ServerPlayer).map(ServerPlayer.class::cast).toList();
    }

    public Player getPlayerByUUID(UUID id) {
        return players().stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entityList()) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) {
                found.add(t);
            }
        }
        return found;
    }

    /** Particles are not drawn; returns how many were sent. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return count;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Built from difficulty alone; Minecraft also weighs time, chunk inhabited time and moon
        // phase.
        return new DifficultyInstance(difficulty);
    }

    /** 0 at noon up to 11 at midnight, following the sun over the 24000-tick day. */
    public int getSkyDarken() {
        double sun = Math.cos((dayTime % 24000 - 6000) / 24000.0 * 2 * Math.PI);
        return (int) Math.round(Math.max(0, Math.min(1, 0.5 - sun)) * 11);
    }

    public boolean canSeeSky(BlockPos pos) {
        return !hasBlockAbove(pos);
    }
}
