// Stand-in for Minecraft's Level: keeps block states and entities; plays no sound but keeps the sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    public enum ExplosionInteraction { NONE, TNT }

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<Integer, Entity> entities;
    /** Sounds played in this level, in order, for a run to read. */
    public final List<SoundEvent> sounds;
    private final RandomSource random = RandomSource.create();

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.blocks = new HashMap<>();
        this.entities = new LinkedHashMap<>();
        this.sounds = new ArrayList<>();
    }

    /** A level that shows another one's blocks and sounds, with entities of its own. */
    protected Level(Level shown) {
        this.dimension = shown.dimension;
        this.dimensionType = shown.dimensionType;
        this.blocks = shown.blocks;
        this.entities = new LinkedHashMap<>();
        this.sounds = shown.sounds;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RandomSource getRandom() {
        return random;
    }

    public int getMinY() {
        // Fixed here; Minecraft takes the minimum height from the dimension type.
        return -64;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        // Always empty here; Minecraft reads the fluid stored at the position.
        return FluidState.EMPTY;
    }

    /**
     * Flags are ignored and this always returns true; Minecraft returns false outside the build
     * height or when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Blocks at or above y in the column of x, z. */
    protected boolean hasBlockAbove(BlockPos pos) {
        return blocks.keySet().stream()
                .anyMatch(b -> b.getX() == pos.getX() && b.getZ() == pos.getZ() && b.getY() >= pos.getY());
    }

    /**
     * Always accepted, and a later entity with the same id replaces the earlier one; Minecraft can
     * refuse an entity whose UUID is already taken.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    protected List<Entity> entityList() {
        return entities.values().stream().filter(e -> !e.isRemoved()).toList();
    }

    protected void dropRemovedEntities() {
        entities.values().removeIf(Entity::isRemoved);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entityList().stream().filter(type::isInstance).map(type::cast)
                .filter(e -> e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, e -> !e.isSpectator());
    }

    /**
     * A negative distance finds no player here; Minecraft treats a negative distance as no limit.
     */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Vec3 from = new Vec3(x, y, z);
        Player nearest = null;
        for (Entity e : entityList()) {
            double d = e.position().distanceTo(from);
            if (e instanceof Player p && d <= distance && filter.test(p)) {
                nearest = p;
                distance = d;
            }
        }
        return nearest;
    }

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume,
            float pitch) {
        sounds.add(sound);
    }

    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
            float volume, float pitch) {
        sounds.add(sound);
    }

    /**
     * Hurts living entities within twice the power (less with distance); breaks blocks within the power only for TNT.
     */
    public void explode(Entity source, double x, double y, double z, float power, boolean fire,
            ExplosionInteraction interaction) {
        // Damage ignores cover, the fire flag is ignored, nothing is pushed and removed blocks
        // drop nothing; Minecraft's explosion weighs exposure, knocks entities back and can drop
        // items and start fires.
        Vec3 center = new Vec3(x, y, z);
        AABB reach = new AABB(x, y, z, x, y, z).inflate(power * 2);
        for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, reach, e -> e != source)) {
            double falloff = 1.0 - e.position().distanceTo(center) / (power * 2);
            if (falloff > 0) {
                e.hurt(new DamageSource("explosion", source), (float) (falloff * power * 7));
            }
        }
        if (interaction == ExplosionInteraction.TNT) {
            int r = (int) Math.ceil(power);
            BlockPos c = BlockPos.containing(center);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dy * dy + dz * dz <= power * power) {
                            removeBlock(c.offset(dx, dy, dz), false);
                        }
                    }
                }
            }
        }
        playSound(source, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0f, 1.0f);
    }
}
