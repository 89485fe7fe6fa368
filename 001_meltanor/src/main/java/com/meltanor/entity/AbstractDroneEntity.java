package com.meltanor.entity;

import com.meltanor.MeltaNorConfig;
import com.meltanor.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Base per i droni volanti: nessuna gravita', nessuna camminata.
 * Logica di volo comune (moveToward/orbit), jamming, esplosione e wreckage.
 */
public abstract class AbstractDroneEntity extends Mob {

    /** Chi pilota il drone: AI oppure controllo manuale. */
    public enum ControlMode { AI, MANUAL }

    private ControlMode controlMode = ControlMode.AI;

    /** Jam ticks left, synched so the client's copy knows it is jammed. */
    private static final EntityDataAccessor<Integer> DATA_JAM_TICKS =
            SynchedEntityData.defineId(AbstractDroneEntity.class, EntityDataSerializers.INT);
    private boolean exploded = false;

    protected AbstractDroneEntity(EntityType<? extends AbstractDroneEntity> type, Level level) {
        super(type, level);
        // Without gravity, all vertical motion comes from the flight logic and the jam drift.
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_JAM_TICKS, 0);
    }

    public static AttributeSupplier.Builder createDroneAttributes() {
        MeltaNorConfig.Combat c = MeltaNorConfig.INSTANCE.combat;
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, c.drone_health)
                .add(Attributes.MOVEMENT_SPEED, c.cruise_speed)
                .add(Attributes.FLYING_SPEED, c.cruise_speed)
                .add(Attributes.FOLLOW_RANGE, c.tracking_range);
    }

    @Override
    protected void registerGoals() {
        // Nessun goal vanilla: la logica di volo sta nelle sottoclassi.
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Drones are never despawned for being far from players.
        return false;
    }

    public ControlMode getControlMode() {
        return controlMode;
    }

    public void setControlMode(ControlMode controlMode) {
        this.controlMode = controlMode;
    }

    /**
     * Jamming: caduta guidata (rotazione + perdita di quota). Al termine la
     * sottoclasse decide recupero/crash/fuga ({@link #onJamEnded()}).
     */
    public void applyJamming(int durationTicks) {
        // Taking the max means a shorter jam never cuts a running one short. onJamStarted still
        // runs on every call.
        entityData.set(DATA_JAM_TICKS, Math.max(entityData.get(DATA_JAM_TICKS), durationTicks));
        setTarget(null);
        onJamStarted();
    }

    /** Hook chiamato all'inizio del jamming. */
    protected void onJamStarted() {
    }

    public boolean isJammed() {
        return entityData.get(DATA_JAM_TICKS) > 0;
    }

    /**
     * Movimento sotto jamming: niente controllo, solo slittamento inerte
     * con perdita di quota e parziale drift.
     */
    protected void tickJammed() {
        // Counts down before the end check, so onJamEnded runs once, on the tick the counter
        // reaches 0.
        int jamTicks = entityData.get(DATA_JAM_TICKS) - 1;
        entityData.set(DATA_JAM_TICKS, jamTicks);
        Vec3 v = getDeltaMovement();
        // Velocity is kept at 96% each tick plus random drift: ±0.15 horizontally and ±0.075
        // vertically, with a 0.04 sink added so the drone loses height on average.
        v = v.scale(0.96).add(
                (random.nextDouble() - 0.5) * 0.3,
                (random.nextDouble() - 0.5) * 0.15 - 0.04,
                (random.nextDouble() - 0.5) * 0.3);
        setDeltaMovement(v);
        // Yaw jitters by up to ±20 degrees per tick.
        setYRot(getYRot() + (random.nextFloat() - 0.5f) * 40f);
        setYHeadRot(getYRot());
        if (jamTicks <= 0) {
            onJamEnded();
        }
    }

    protected abstract void onJamEnded();

    /**
     * Volo verso un punto: velocita' verso il target con accelerazione
     * morbida. Orientamento puramente decorativo (yaw sulla direzione).
     */
    protected void moveToward(Vec3 target, double maxSpeed, double accel) {
        Vec3 to = target.subtract(position());
        double dist = to.length();
        // Guards the division by dist below. When the drone is already on the target, it only
        // slows down.
        if (dist < 1.0e-4) {
            setDeltaMovement(getDeltaMovement().scale(0.9));
            return;
        }
        Vec3 desired = to.scale(maxSpeed / dist);
        // Blends old and desired velocity: with accel 0.25 the result is 75% old plus 25% desired.
        Vec3 v = getDeltaMovement().scale(1.0 - accel).add(desired.scale(accel));
        setDeltaMovement(v);
        faceDirection(to);
    }

    /**
     * Orbita attorno a un centro: si segue la direzione tangente con una
     * leggera attrazione verso il centro.
     */
    protected void orbitAround(Vec3 center, double radius, double speed) {
        Vec3 from = position().subtract(center);
        // Tangente orizzontale antioraria + correzione verso il centro.
        Vec3 tangent = new Vec3(-from.z, 0.0, from.x);
        if (tangent.lengthSqr() < 1.0e-4) {
            tangent = new Vec3(1.0, 0.0, 0.0);
        }
        tangent = tangent.normalize();
        // Aims 2 blocks ahead along the tangent, plus 5% of the offset back toward the center.
        Vec3 wanted = position().add(tangent.scale(2.0)).add(center.subtract(position()).scale(0.05));
        moveToward(wanted, speed, 0.15);
    }

    protected void faceDirection(Vec3 dir) {
        if (dir.lengthSqr() < 1.0e-6) {
            return;
        }
        // Minecraft yaw is 0 facing +Z; a direction of (1, 0, 0) gives -90.
        float yaw = (float) (Math.atan2(-dir.x, dir.z) * 180.0 / Math.PI);
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
    }

    /** Marca l'esplosione gia' gestita a parte per non lasciare wreckage doppio. */
    protected void markExploded() {
        this.exploded = true;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Wreckage is placed only on the server, and only if an explosion or crash has not already
        // handled the death.
        if (!exploded && level() instanceof ServerLevel serverLevel) {
            spawnWreckage(serverLevel);
        }
    }

    /** Detonazione del drone: potenza e danni ai blocchi da config. */
    protected final void explodeSelf() {
        MeltaNorConfig.Combat c = MeltaNorConfig.INSTANCE.combat;
        // Marked before exploding, so any die() that follows skips wreckage.
        markExploded();
        level().explode(this, getX(), getY(), getZ(), c.explosion_power, false,
                c.destroy_blocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
        discard();
    }

    /** Piazza il wreckage sul primo blocco d'aria con appoggio sotto il drone. */
    protected void spawnWreckage(ServerLevel level) {
        BlockPos.MutableBlockPos pos = BlockPos.containing(position()).mutable();
        // Scans at most 16 blocks down and stops at the world's minimum Y.
        for (int i = 0; i < 16 && pos.getY() > level.getMinY(); i++) {
            if (level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir()) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(pos, ModBlocks.DRONE_WRECKAGE.defaultBlockState(), 3);
                return;
            }
            pos.move(0, -1, 0);
        }
        // Fallback: drop dell'item sul posto.
        BlockPos at = BlockPos.containing(position());
        Block.popResource(level, at, new ItemStack(ModBlocks.DRONE_WRECKAGE));
    }
}
