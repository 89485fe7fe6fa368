package com.meltanor.entity;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.client.BatteryData;
import com.meltanor.client.ControllerReader;
import com.meltanor.client.DroneConfig;
import com.meltanor.client.osd.OsdLayout;
import com.meltanor.gui.screen.OsdBuilderScreen;
import com.meltanor.item.BatteryItem;
import com.meltanor.item.BetaFlightItem;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.item.RemoteControlItem;
import com.meltanor.item.Rpg7Item;
import com.meltanor.item.WeightItem;
import com.meltanor.network.DroneDamagePacket;
import com.meltanor.network.DroneDestroyedPacket;
import com.meltanor.network.DroneHitKickPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.physics.PhysicsConstants;
import com.meltanor.physics.PhysicsState;
import com.meltanor.physics.PhysicsUnits;
import com.meltanor.registry.ModItems;
import com.meltanor.registry.ModSounds;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DroneEntity extends Mob implements GeoEntity, IEntityAdditionalSpawnData {
    
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.drone.idle");
    private static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("animation.drone.fly");
    
    private static final String NBT_OWNER_UUID = "OwnerUUID";
    private static final String NBT_IS_CONTROLLED = "IsBeingControlled";
    private static final String NBT_ROLL = "DroneRoll";
    private static final String NBT_MOTORS_ARMED = "MotorsArmed";
    private static final String NBT_CONFIG = "DroneConfig";
    private static final String NBT_ADDED_WEIGHT = "AddedWeight";
    private static final String NBT_BATTERY = "BatteryData";
    private static final String NBT_HAS_BATTERY = "HasBattery";
    private static final String NBT_OSD_LAYOUT = "OsdLayout";
    private static final String NBT_HAS_RPG = "HasRpg";
    private static final String NBT_KIRPICHIKI_SHOWN = "KirpichikiShown";
    private static final String NBT_IS_THERMAL = "IsThermal";
    
    public static final float BASE_WEIGHT = 580.0f;
    
    private static final float DRONE_MASS = 1.05f;
    private static final float DRONE_AREA = 0.08f;
    private static final float DRAG_COEFFICIENT = 1.1f;
    
    private static final EntityDataAccessor<Boolean> DATA_CONTROLLED = 
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_ROLL = 
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_MOTORS_ARMED = 
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_HAS_BATTERY = 
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_ADDED_WEIGHT = 
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID = 
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> DATA_IN_FPV = 
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_FALLING =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Byte> DATA_FALL_TYPE =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<CompoundTag> DATA_OSD_LAYOUT =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135042_);
    private static final EntityDataAccessor<Byte> DATA_VIDEO_CHANNEL =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Boolean> DATA_HAS_RPG =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Byte> DATA_THROTTLE =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Boolean> DATA_KIRPICHIKI_SHOWN =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_USED_MAH =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_IS_THERMAL =
            SynchedEntityData.m_135353_(DroneEntity.class, EntityDataSerializers.f_135035_);
    
    public static final int MIN_CHANNEL = 1;
    public static final int MAX_CHANNEL = 8;
    
    // ── Uncontrolled fall simulation state (server-side) ──────────────────────  
    private float fallYawRate;
    private float fallPitchRate;
    private float fallRollRate;
    private float fallThrustFactor;
    private float fallDragMultiplier;
    private boolean flipPhaseComplete;
    private float flipAccumulated;
    private int fallingGraceTicks;              // ticks to skip ground impact after falling starts
    private static final int FALLING_GRACE_TICKS = 5;
    
    /**
     * True if the current fall was caused by signal loss.
     * Used to suppress explosion sound for the drone's pilot.
     */
    private boolean signalLossFall = false;
    
    /** Tracks the last chunk we forced-loaded for this drone so we can release it on move/despawn. */
    private ChunkPos lastForcedChunk = null;
    
    private DroneConfig config = DroneConfig.defaults();
    private BatteryData battery = BatteryData.defaults();

    // ── Server-authoritative battery consumption ──────────────────────────────
    // The server accumulates consumption every tick; this is the value used for the
    // remaining charge when the battery or drone is turned back into an item.
    // Synced to DATA_USED_MAH so displays on either side can use the same value.
    private float serverUsedMah = 0f;

    // Grace period after loading: hold still until the chunk is fully loaded.
    // Set > 0 on load, counts down each tick once the chunk is ready.
    private int spawnGraceTicks = 0;

    // ── Kirpichiki spawn-jump animation tracking ──────────────────────────────
    // Counts client ticks since motors were first armed. Not synced — each
    // client counts locally from the motorsArmed transition.
    private int motorsArmedTicks = 0;
    // Tick on which the drone first left the ground after motors were armed.
    // -1 = not yet.
    private int kirpichikiLiftoffTick = -1;
    private boolean kirpichikiAnchored = false;
    // Drone roll (degrees) as of the previous client tick, for interpolation.
    private float prevDroneRoll = 0f;
    
    // Remote control orientation (for FPV mode) - quaternion based
    private Quaternionf remoteOrientation = new Quaternionf();
    private Quaternionf remotePrevOrientation = new Quaternionf();
    
    public double lerpTargetX, lerpTargetY, lerpTargetZ;
    public double lerpStartX, lerpStartY, lerpStartZ;
    public int lerpSteps = 0;

    // ── Propeller spin (visual only) ──────────────────────────────────────────
    // Advances each client tick; rate scales with throttle.
    // Client-only: never synced or saved.
    private float propAngle = 0f;
    private float prevPropAngle = 0f;

    public DroneEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_21557_(true);
        this.m_21530_();
    }
    
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CONTROLLED, false);
        this.f_19804_.m_135372_(DATA_ROLL, 0.0f);
        this.f_19804_.m_135372_(DATA_MOTORS_ARMED, false);
        this.f_19804_.m_135372_(DATA_HAS_BATTERY, false);
        this.f_19804_.m_135372_(DATA_ADDED_WEIGHT, 0.0f);
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_IN_FPV, false);
        this.f_19804_.m_135372_(DATA_FALLING, false);
        this.f_19804_.m_135372_(DATA_FALL_TYPE, (byte) 0);
        this.f_19804_.m_135372_(DATA_OSD_LAYOUT, new CompoundTag());
        this.f_19804_.m_135372_(DATA_VIDEO_CHANNEL, (byte) 1); // default R1
        this.f_19804_.m_135372_(DATA_HAS_RPG, false);
        this.f_19804_.m_135372_(DATA_THROTTLE, (byte) 0);
        this.f_19804_.m_135372_(DATA_KIRPICHIKI_SHOWN, false);
        this.f_19804_.m_135372_(DATA_USED_MAH, 0.0f);
        this.f_19804_.m_135372_(DATA_IS_THERMAL, false);
    }
    
    @Override
    public void m_6043_() {
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }
    
    @Override
    public void m_8119_() {
        // Save old position before super.tick()
        double savedXOld = this.f_19790_;
        double savedYOld = this.f_19791_;
        double savedZOld = this.f_19792_;
        
        // On the client, a controlled drone keeps its old position across super.tick()
        boolean shouldRestore = this.m_9236_().f_46443_ && isBeingControlled();
        super.m_8119_();
        if (shouldRestore) {
            this.f_19790_ = savedXOld;
            this.f_19791_ = savedYOld;
            this.f_19792_ = savedZOld;
        }
        
        // Propeller spin: advance locally on the client every tick.
        // Only used by the renderer.
        if (this.m_9236_().f_46443_) {
            prevDroneRoll = getDroneRoll();
            prevPropAngle = propAngle;
            propAngle += getPropSpinDelta();
            final float TWO_PI = (float)(Math.PI * 2.0);
            if (propAngle > TWO_PI) { propAngle -= TWO_PI; prevPropAngle -= TWO_PI; }
        }
        
        // Process lerp on client (for drones NOT being controlled by us)
        if (this.m_9236_().f_46443_ && this.lerpSteps > 0) {
            // Check if this is OUR controlled drone
            Minecraft mc = Minecraft.m_91087_();
            boolean isLocalDrone = mc.f_91074_ != null && 
                FPVMod.getActiveDroneId(mc.f_91074_.m_20148_())
                      .map(id -> id.equals(this.m_20148_())).orElse(false);
            
            // Only process lerp for remote drones
            if (!isLocalDrone) {
                this.lerpSteps--;
                
                // Interpolate position
                double alpha = 1.0 - this.lerpSteps / 3.0;
                double newX = lerpStartX + (lerpTargetX - lerpStartX) * alpha;
                double newY = lerpStartY + (lerpTargetY - lerpStartY) * alpha;
                double newZ = lerpStartZ + (lerpTargetZ - lerpStartZ) * alpha;
                
                this.f_19790_ = this.m_20185_();
                this.f_19791_ = this.m_20186_();
                this.f_19792_ = this.m_20189_();
                this.m_6034_(newX, newY, newZ);
            }
        }

        // ── Kirpichiki spawn-jump tracking (client-side) ─────────────────
        // The anchor follows the drone until motors arm, then stays fixed.
        if (this.m_9236_().f_46443_) {
            if (areMotorsArmed() || motorsArmedTicks > 0) {
                motorsArmedTicks++;
            }
            if (!kirpichikiAnchored) {
                kirpichikiAnchor_x = m_20185_();
                kirpichikiAnchor_y = m_20186_();
                kirpichikiAnchor_z = m_20189_();
            }
            if (areMotorsArmed() && !kirpichikiAnchored) {
                kirpichikiAnchored = true;
            }
            // First tick the drone is off the ground after motors armed
            if (kirpichikiAnchored && kirpichikiLiftoffTick < 0 && !m_20096_()) {
                kirpichikiLiftoffTick = motorsArmedTicks;
            }
        }

        // Once motors arm on the server, mark the spawn jump as shown (persisted via NBT).
        if (!this.m_9236_().f_46443_ && areMotorsArmed()
                && !this.f_19804_.m_135370_(DATA_KIRPICHIKI_SHOWN)) {
            this.f_19804_.m_135381_(DATA_KIRPICHIKI_SHOWN, true);
        }

        if (!this.m_9236_().f_46443_ && (this.m_20069_() || this.m_20077_())) {
            this.m_6469_(this.m_269291_().m_269063_(), Float.MAX_VALUE);
        }
        
        if (!this.m_9236_().f_46443_ && this.isBeingControlled()) {
            updateChunkLoading(); // keep the drone's chunk loaded while controlled
        }
        
        // Check if player disconnected and this drone was to be cleaned up
        if (!this.m_9236_().f_46443_ && FPVMod.consumeDroneCleanup(this.m_20148_())) {
            setInFpv(false);
            setBeingControlled(false);
            setMotorsArmed(false);
        }
        
        // Server-side battery consumption: 25 A with motors armed, 1.5 A idle.
        if (!this.m_9236_().f_46443_ && hasBattery()) {
            final float dt = 0.05f;
            float currentAmps = areMotorsArmed() ? 25.0f : 1.5f;
            float mahThisTick = currentAmps * dt * 1000f / 3600f;
            serverUsedMah += mahThisTick;
            if (this.f_19797_ % 20 == 0) {
                f_19804_.m_135381_(DATA_USED_MAH, serverUsedMah); // ~1Hz sync for display
            }
        }
        
        // Keep idle drones with a battery chunk-loaded.
        if (!this.m_9236_().f_46443_ && !isBeingControlled() && !isFalling() && hasBattery()) {
            updateChunkLoading();
        }
        
        // === Server-side: uncontrolled fall physics ===
        if (!this.m_9236_().f_46443_ && this.isFalling()) {
            final float dt = 0.05f; // fixed timestep: 1 tick = 0.05 s
            
            // Decrement grace timer — prevents immediate ground impact right after falling starts
            if (this.fallingGraceTicks > 0) this.fallingGraceTicks--;
            
            // Flip phase: rotate pitch to 180° before gravity
            if (this.getFallType() == FallType.FLIP_AND_DROP && !this.flipPhaseComplete) {
                float pitchDelta = this.fallPitchRate * dt;
                this.flipAccumulated += pitchDelta;
                if (this.flipAccumulated >= 180f) {
                    this.flipAccumulated = 180f;
                    this.flipPhaseComplete = true;
                    this.fallYawRate = 0;
                    this.fallPitchRate = 0;
                    this.fallRollRate = 0;
                }
            }
            
            // Apply rotation
            this.m_146922_(this.m_146908_() + this.fallYawRate * dt);
            this.m_146926_(this.m_146909_() + this.fallPitchRate * dt);
            this.setDroneRoll(this.getDroneRoll() + this.fallRollRate * dt);
            
            // Convert to physics units
            Vec3 mcVel = this.m_20184_();
            Vector3f vel = PhysicsUnits.toPhysicsVelocity(mcVel);
            
            // Drag deceleration = ρ * v² * Cd * A / (2 * m)
            float speed = vel.length();
            float dragFactor = 0.0539f;
            dragFactor *= this.fallDragMultiplier; // per fall type
            
            // Apply drag deceleration (opposing velocity)
            if (speed > 0.0001f) {
                float dragAccel = speed * speed * dragFactor / DRONE_MASS;
                vel.x += -(vel.x / speed) * dragAccel * dt;
                vel.y += -(vel.y / speed) * dragAccel * dt;
                vel.z += -(vel.z / speed) * dragAccel * dt;
            }
            
            // Gravity
            vel.y -= PhysicsConstants.GRAVITY * dt;
            
            // Convert back to MC units
            Vec3 newMcVel = PhysicsUnits.toMinecraftVelocity(vel);
            this.m_20256_(newMcVel);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            
            // Keep chunk loaded while falling
            updateChunkLoading();
            
            // Ground impact: on ground or in liquid, once the grace period is over
            if ((this.m_20096_() || this.m_20069_() || this.m_20077_()) && this.fallingGraceTicks <= 0) {
                float impactSpeed = vel.length();
                handleGroundImpact(impactSpeed);
            } else if (this.m_20186_() < this.m_9236_().m_141937_() - 64) {
                // Safety: void / below-world despawn
                handleGroundImpact(0);
            }
            return;
        }
        
        if (!this.isBeingControlled()) {
            // === Grace period: wait for terrain to load after loading ===
            if (spawnGraceTicks > 0) {
                ChunkAccess chunk = this.m_9236_().m_7726_()
                    .m_62227_(this.m_20183_().m_123341_() >> 4, this.m_20183_().m_123343_() >> 4, false);
                if (chunk == null || chunk.m_6415_() != ChunkStatus.f_62326_) {
                    // Chunk not ready: hold still without counting down
                    this.m_20256_(Vec3.f_82478_);
                    return;
                }
                // Chunk is loaded — count down the grace period
                spawnGraceTicks--;
                this.m_20256_(Vec3.f_82478_);
                return;
            }
            
            // Server-side: if the drone is inside a suffocating block, move it up to free
            // space; otherwise snap it onto the top of the block below
            if (!this.m_9236_().f_46443_) {
                BlockPos feet = this.m_20183_();
                BlockState atFeet = this.m_9236_().m_8055_(feet);
                
                if (atFeet.m_60828_(this.m_9236_(), feet)) {
                    // Drone is clipped into a block — teleport above it
                    for (int dy = 1; dy <= 10; dy++) {
                        BlockPos check = feet.m_6630_(dy);
                        if (!this.m_9236_().m_8055_(check).m_60828_(this.m_9236_(), check)) {
                            this.m_6034_(this.m_20185_(), check.m_123342_(), this.m_20189_());
                            this.m_20256_(Vec3.f_82478_);
                            break;
                        }
                    }
                } else {
                    // Check block BELOW feet — if it has a collision shape, snap to top
                    BlockPos below = feet.m_7495_();
                    BlockState belowState = this.m_9236_().m_8055_(below);
                    if (!belowState.m_60795_()) {
                        VoxelShape belowShape = belowState.m_60812_(this.m_9236_(), below);
                        if (!belowShape.m_83281_()) {
                            double topY = below.m_123342_() + belowShape.m_83297_(Direction.Axis.Y);
                            if (this.m_20186_() < topY) {
                                this.m_6034_(this.m_20185_(), topY, this.m_20189_());
                                this.m_20256_(Vec3.f_82478_);
                            }
                        }
                    }
                }
            }
            
            // A drone with a battery in FPV mode holds still here
            if (this.hasBattery() && !this.isFalling() && this.isInFpv()) {
                this.m_20256_(Vec3.f_82478_);
                return;
            }
            
            // Free-falling drone with physics
            Vec3 mcVel = this.m_20184_();
            Vector3f vel = PhysicsUnits.toPhysicsVelocity(mcVel);
            
            float vx = vel.x;
            float vy = vel.y;
            float vz = vel.z;
            
            float speed = vel.length();
            float dt = 0.05f;
            
            // Drag
            float dragFactor = 0.0539f;
            float dragForce = speed * speed * dragFactor;
            float dragAccel = speed > 0.0001f ? dragForce / DRONE_MASS : 0f;
            
            // Apply drag deceleration
            if (speed > 0.0001f) {
                vx += -(vx / speed) * dragAccel * dt;
                vy += -(vy / speed) * dragAccel * dt;
                vz += -(vz / speed) * dragAccel * dt;
            }
            
            // Gravity
            vy -= PhysicsConstants.GRAVITY * dt;
            
            // Ground handling
            if (this.m_20096_()) {
                vy = Math.max(0, vy);
                vx *= 0.4f;
                vz *= 0.4f;
                
                if (Math.abs(vx) < 0.05f) vx = 0f;
                if (Math.abs(vz) < 0.05f) vz = 0f;
                
                // Auto-level tilt when on ground
                float levelSpeed = 12.0f;
                float t = Math.min(1.0f, levelSpeed * dt);
                this.m_146926_(this.m_146909_() * (1.0f - t));
                this.setDroneRoll(this.getDroneRoll() * (1.0f - t));
            }
            
            // Convert back to MC units
            vel.set(vx, vy, vz);
            Vec3 newMcVel = PhysicsUnits.toMinecraftVelocity(vel);
            this.m_20256_(newMcVel);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        }
    }
    
    /**
     * Force-load the drone's current chunk on the server, releasing the
     * previously forced chunk when the drone moves to another one.
     */
    private void updateChunkLoading() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        
        ChunkPos currentChunk = new ChunkPos(this.m_20183_());
        
        // Release previous chunk if we moved
        if (lastForcedChunk != null && !lastForcedChunk.equals(currentChunk)) {
            ForgeChunkManager.forceChunk(serverLevel, "meltanor", this,
                    lastForcedChunk.f_45578_, lastForcedChunk.f_45579_, false, true);
        }
        
        // Force-load current chunk
        if (lastForcedChunk == null || !lastForcedChunk.equals(currentChunk)) {
            ForgeChunkManager.forceChunk(serverLevel, "meltanor", this,
                    currentChunk.f_45578_, currentChunk.f_45579_, true, true);
            lastForcedChunk = currentChunk;
        }
    }
    
    /**
     * Release previously forced chunk.
     */
    public void releaseChunkLoading() {
        if (lastForcedChunk != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            ForgeChunkManager.forceChunk(serverLevel, "meltanor", this,
                    lastForcedChunk.f_45578_, lastForcedChunk.f_45579_, false, true);
            lastForcedChunk = null;
        }
    }
    
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }
    
    @Override
    protected void m_8099_() {
        // Remove all AI goals
    }
    
    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false; // No fall damage
    }
    
    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Do nothing - no fall damage
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (this.areMotorsArmed()) {
                return state.setAndContinue(FLY_ANIM);
            }
            return state.setAndContinue(IDLE_ANIM);
        }));
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override public boolean m_6094_() { return false; }
    @Override public void m_147240_(double strength, double x, double z) {}
    @Override protected void m_6138_() {}
    @Override public boolean m_5830_() { return false; }
    @Override public AABB m_6921_() { return super.m_6921_().m_82400_(1.0D); }
    @Override public boolean m_5801_() { return false; }
    @Override public boolean m_6573_(Player player) { return false; }
    @Override public boolean m_5829_() { return true; }
    @Override public boolean m_6087_() { return true; }

    public void setOwner(@Nullable UUID owner) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.ofNullable(owner));
    }
    
    public Optional<UUID> getOwner() {
        return this.f_19804_.m_135370_(DATA_OWNER_UUID);
    }
    
    public void setInFpv(boolean inFpv) {
        this.f_19804_.m_135381_(DATA_IN_FPV, inFpv);
    }
    
    public boolean isInFpv() {
        return this.f_19804_.m_135370_(DATA_IN_FPV);
    }
    
    /**
     * Check if drone is in uncontrolled fall state.
     */
    public boolean isFalling() {
        return this.f_19804_.m_135370_(DATA_FALLING);
    }
    
    public void setFalling(boolean falling) {
        this.f_19804_.m_135381_(DATA_FALLING, falling);
    }
    
    public FallType getFallType() {
        byte ordinal = this.f_19804_.m_135370_(DATA_FALL_TYPE);
        FallType[] values = FallType.values();
        if (ordinal >= 0 && ordinal < values.length) return values[ordinal];
        return FallType.DEAD_DROP;
    }
    
    public void setFallType(FallType type) {
        this.f_19804_.m_135381_(DATA_FALL_TYPE, (byte) type.ordinal());
    }
    
    /**
     * Mark this fall as signal-loss-caused. When true, the drone's pilot
     * won't hear the explosion sound.
     */
    public void setSignalLossFall(boolean value) {
        this.signalLossFall = value;
    }
    
    /**
     * Enter the falling state with the given fall type and spin rates.
     */
    public void enterFallingState(FallType type, float[] angularVelocity) {
        this.setFalling(true);
        this.setFallType(type);
        this.fallYawRate = angularVelocity[0];
        this.fallPitchRate = angularVelocity[1];
        this.fallRollRate = angularVelocity[2];
        this.fallThrustFactor = type.getThrustFactor();
        this.fallDragMultiplier = type.getDragMultiplier();
        this.flipPhaseComplete = false;
        this.flipAccumulated = 0f;
        this.fallingGraceTicks = FALLING_GRACE_TICKS;
    }
    
    /**
     * If the drone is inside a suffocating block, move it up to the first free
     * block (at most 10 above); otherwise snap it onto the top of the collision
     * shape of the block below. Server-side only.
     */
    public void ensureAboveGround() {
        if (this.m_9236_().f_46443_) return;
        BlockPos feet = this.m_20183_();
        BlockState atFeet = this.m_9236_().m_8055_(feet);
        if (atFeet.m_60828_(this.m_9236_(), feet)) {
            for (int dy = 1; dy <= 10; dy++) {
                BlockPos check = feet.m_6630_(dy);
                if (!this.m_9236_().m_8055_(check).m_60828_(this.m_9236_(), check)) {
                    this.m_6034_(this.m_20185_(), check.m_123342_(), this.m_20189_());
                    this.m_20256_(Vec3.f_82478_);
                    return;
                }
            }
        } else {
            BlockPos below = feet.m_7495_();
            BlockState belowState = this.m_9236_().m_8055_(below);
            if (!belowState.m_60795_()) {
                VoxelShape shape = belowState.m_60812_(this.m_9236_(), below);
                if (!shape.m_83281_()) {
                    double topY = below.m_123342_() + shape.m_83297_(Direction.Axis.Y);
                    if (this.m_20186_() < topY) {
                        this.m_6034_(this.m_20185_(), topY, this.m_20189_());
                        this.m_20256_(Vec3.f_82478_);
                    }
                }
            }
        }
    }
    
    public void setBeingControlled(boolean controlled) {
        boolean wasControlled = this.isBeingControlled();
        this.f_19804_.m_135381_(DATA_CONTROLLED, controlled);
        // Control ended (and not falling): release the forced chunk
        if (wasControlled && !controlled && !this.isFalling()) {
            releaseChunkLoading();
        }
    }
    
    public boolean isBeingControlled() {
        return this.f_19804_.m_135370_(DATA_CONTROLLED);
    }
    
    public void setDroneRoll(float roll) {
        this.f_19804_.m_135381_(DATA_ROLL, roll);
    }
    
    public float getDroneRoll() {
        return this.f_19804_.m_135370_(DATA_ROLL);
    }
    
    /** Drone roll interpolated between the previous and the current client tick. */
    public float getDroneRoll(float partialTicks) {
        return prevDroneRoll + (getDroneRoll() - prevDroneRoll) * partialTicks;
    }
    
    /**
     * Set the remote control orientation quaternion (for FPV mode).
     */
    public void setRemoteOrientation(Quaternionf quat) {
        remotePrevOrientation.set(remoteOrientation);
        remoteOrientation.set(quat);
    }
    
    /**
     * Get interpolated remote control orientation quaternion.
     */
    public Quaternionf getRemoteOrientation(float partialTick) {
        // Create interpolated quaternion using SLERP
        Quaternionf result = new Quaternionf(remotePrevOrientation);
        return result.slerp(remoteOrientation, partialTick);
    }
    
    /**
     * Interpolated propeller rotation (radians), advanced by the client every tick.
     */
    public float getPropAngle(float partialTicks) {
        return prevPropAngle + (propAngle - prevPropAngle) * partialTicks;
    }
    
    /**
     * How far to advance the propeller this tick, in radians. Scales with throttle:
     * the local pilot's stick throttle for their own drone, a fixed value otherwise.
     */
    private float getPropSpinDelta() {
        float throttle;
        if (!this.areMotorsArmed() || !this.isBeingControlled()) {
            throttle = this.areMotorsArmed() ? 0.15f : 0f; // idle vs. motors off
        } else {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && FPVMod.getActiveDroneId(mc.f_91074_.m_20148_())
                    .map(id -> id.equals(this.m_20148_())).orElse(false)) {
                PhysicsState physics = FPVMod.getPhysicsState(mc.f_91074_.m_20148_());
                if (physics != null && physics.isMotorsArmed()) {
                    if (physics.isThrottleCut()) {
                        throttle = 0f;
                    } else {
                        // Map stick throttle from -1..1 to 0..1
                        float raw = ControllerReader.getThrottle();
                        throttle = Mth.m_14036_((raw + 1.0f) / 2.0f, 0f, 1f);
                    }
                } else {
                    throttle = 0.7f;
                }
            } else {
                throttle = 0.7f; // another client's controlled drone
            }
        }
        return throttle * 6.0f;
    }

    public void setMotorsArmed(boolean armed) {
        this.f_19804_.m_135381_(DATA_MOTORS_ARMED, armed);
    }
    
    public boolean areMotorsArmed() {
        return this.f_19804_.m_135370_(DATA_MOTORS_ARMED);
    }

    public int getMotorsArmedTicks() {
        return motorsArmedTicks;
    }

    // ── Kirpichiki spawn jump animation ─────────────────────────────────────────────────────────
    private double kirpichikiAnchor_x, kirpichikiAnchor_y, kirpichikiAnchor_z;

    public double  getKirpichikiAnchorX()  { return kirpichikiAnchor_x; }
    public double  getKirpichikiAnchorY()  { return kirpichikiAnchor_y; }
    public double  getKirpichikiAnchorZ()  { return kirpichikiAnchor_z; }
    public boolean isKirpichikiAnchored()  { return kirpichikiAnchored; }

    /**
     * True while this drone hasn't had its Kirpichiki spawn jump shown yet (persisted via NBT).
     * Read live from the synced {@link #DATA_KIRPICHIKI_SHOWN} flag.
     */
    public boolean isKirpichikiEligible() {
        return !this.f_19804_.m_135370_(DATA_KIRPICHIKI_SHOWN);
    }

    /**
     * Tick on which the drone first left the ground after motors were armed
     * (-1 until it does).
     */
    public int getKirpichikiLiftoffTick() {
        return kirpichikiLiftoffTick;
    }

    public DroneConfig getConfig() {
        return config;
    }
    
    public void setConfig(DroneConfig config) {
        this.config = config != null ? config : DroneConfig.defaults();
    }
    
    public float getAddedWeight() {
        return this.f_19804_.m_135370_(DATA_ADDED_WEIGHT);
    }
    
    public void setAddedWeight(float weight) {
        this.f_19804_.m_135381_(DATA_ADDED_WEIGHT, Math.max(0, weight));
    }
    
    public void addWeight(float grams) {
        float current = getAddedWeight();
        setAddedWeight(current + grams);
    }

    /** Open the OSD Builder GUI on the client (Beta Flight style). Only called on the client. */
    @OnlyIn(Dist.CLIENT)
    private void openBetaFlightScreen() {
        OsdLayout layout = getOsdLayout();
        Minecraft.m_91087_().m_91152_(new OsdBuilderScreen(null, this, layout));
    }

    public BatteryData getBattery() {
        return battery;
    }
    
    public void setBattery(BatteryData battery) {
        this.battery = battery != null ? battery : BatteryData.defaults();
        // The server's consumption counter starts over with the new battery.
        this.serverUsedMah = 0f;
        this.f_19804_.m_135381_(DATA_USED_MAH, 0f);
    }

    /** Synced (~1Hz) server-side consumed mAh — safe to read on either side. */
    public float getSyncedUsedMah() {
        return this.f_19804_.m_135370_(DATA_USED_MAH);
    }

    /** Set the server-side consumed mAh (clamped at 0) and sync it immediately. */
    public void setServerUsedMah(float usedMah) {
        this.serverUsedMah = Math.max(0f, usedMah);
        this.f_19804_.m_135381_(DATA_USED_MAH, this.serverUsedMah);
    }
    
    public boolean hasBattery() {
        return this.f_19804_.m_135370_(DATA_HAS_BATTERY);
    }
    
    public void setHasBattery(boolean value) {
        this.f_19804_.m_135381_(DATA_HAS_BATTERY, value);
    }

    public boolean hasRpg() { return this.f_19804_.m_135370_(DATA_HAS_RPG); }
    public void setHasRpg(boolean value) { this.f_19804_.m_135381_(DATA_HAS_RPG, value); }

    public boolean isThermal() { return this.f_19804_.m_135370_(DATA_IS_THERMAL); }
    public void setThermal(boolean value) { this.f_19804_.m_135381_(DATA_IS_THERMAL, value); }

    /** Synced throttle value 0.0–1.0 for all players to see motor effects. */
    public float getSyncedThrottle() {
        return (this.f_19804_.m_135370_(DATA_THROTTLE) & 0xFF) / 255.0f;
    }
    /** Set the synced throttle (clamped to 0.0–1.0). */
    public void setSyncedThrottle(float throttle) {
        this.f_19804_.m_135381_(DATA_THROTTLE, (byte) (Mth.m_14036_(throttle, 0f, 1f) * 255));
    }
    
    public OsdLayout getOsdLayout() {
        CompoundTag tag = this.f_19804_.m_135370_(DATA_OSD_LAYOUT);
        if (tag == null || tag.m_128456_()) {
            return OsdLayout.defaults();
        }
        return OsdLayout.fromNbt(tag);
    }
    
    public void setOsdLayout(OsdLayout layout) {
        this.f_19804_.m_135381_(DATA_OSD_LAYOUT, layout != null ? layout.toNbt() : new CompoundTag());
    }
    
    public int getVideoChannel() {
        return this.f_19804_.m_135370_(DATA_VIDEO_CHANNEL);
    }
    
    public void setVideoChannel(int channel) {
        this.f_19804_.m_135381_(DATA_VIDEO_CHANNEL, (byte) Math.max(MIN_CHANNEL, Math.min(MAX_CHANNEL, channel)));
    }
    
    public String getVideoChannelName() {
        return "R" + getVideoChannel();
    }
    
    /**
     * Keeps the current video channel unless another live drone linked to the owner's
     * remote controllers or FPV goggles already uses it; in that case switches to the
     * lowest free channel (R1..R8). Does nothing if all 8 channels are taken.
     * @param ownerId the owner to check against — usually the player doing the linking
     */
    public void assignUniqueChannel(UUID ownerId) {
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Set<UUID> remoteDroneIds = new HashSet<>();
        ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(ownerId);
        if (player != null) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_41720_() instanceof RemoteControlItem) {
                    RemoteControlItem.getLinkedDroneId(stack)
                            .filter(id -> !id.equals(this.m_20148_()))
                            .ifPresent(remoteDroneIds::add);
                } else if (stack.m_41720_() instanceof FpvGogglesItem) {
                    Map<Integer, UUID> goggleDrones = FpvGogglesItem.getLinkedDrones(stack);
                    for (UUID id : goggleDrones.values()) {
                        if (!id.equals(this.m_20148_())) {
                            remoteDroneIds.add(id);
                        }
                    }
                }
            }
            ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
            if (helmet.m_41720_() instanceof FpvGogglesItem) {
                Map<Integer, UUID> goggleDrones = FpvGogglesItem.getLinkedDrones(helmet);
                for (UUID id : goggleDrones.values()) {
                    if (!id.equals(this.m_20148_())) {
                        remoteDroneIds.add(id);
                    }
                }
            }
        }
        
        Set<Integer> taken = new HashSet<>();
        for (Entity entity : serverLevel.m_8583_()) {
            if (entity instanceof DroneEntity other
                    && remoteDroneIds.contains(other.m_20148_())
                    && !other.m_213877_()
                    && other.m_6084_()) {
                taken.add(other.getVideoChannel());
            }
        }
        
        if (!taken.contains(this.getVideoChannel())) {
            return;
        }
        for (int ch = MIN_CHANNEL; ch <= MAX_CHANNEL; ch++) {
            if (!taken.contains(ch)) {
                setVideoChannel(ch);
                return;
            }
        }
    }
    
    public float getTotalWeight() {
        float rpgWeight = hasRpg() ? 1000.0f : 0.0f;
        return BASE_WEIGHT + rpgWeight + battery.getWeightGrams() + getAddedWeight();
    }
    
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        getOwner().ifPresent(uuid -> tag.m_128362_(NBT_OWNER_UUID, uuid));
        tag.m_128379_(NBT_IS_CONTROLLED, isBeingControlled());
        tag.m_128350_(NBT_ROLL, getDroneRoll());
        tag.m_128379_(NBT_MOTORS_ARMED, areMotorsArmed());
        tag.m_128365_(NBT_CONFIG, config.toNbt());
        tag.m_128350_(NBT_ADDED_WEIGHT, getAddedWeight());
        tag.m_128365_(NBT_BATTERY, battery.toNbt());
        tag.m_128379_(NBT_HAS_BATTERY, hasBattery());
        tag.m_128350_("ServerUsedMah", serverUsedMah);
        tag.m_128379_(NBT_HAS_RPG, hasRpg());
        tag.m_128379_(NBT_IS_THERMAL, isThermal());
        tag.m_128379_(NBT_KIRPICHIKI_SHOWN, this.f_19804_.m_135370_(DATA_KIRPICHIKI_SHOWN));

        CompoundTag osdTag = this.f_19804_.m_135370_(DATA_OSD_LAYOUT);
        if (osdTag != null && !osdTag.m_128456_()) {
            tag.m_128365_(NBT_OSD_LAYOUT, osdTag);
        }
        tag.m_128344_("VideoChannel", (byte) getVideoChannel());
        
        if (isFalling()) {
            tag.m_128379_("IsFalling", true);
            tag.m_128344_("FallTypeId", (byte) getFallType().ordinal());
            tag.m_128350_("FallYawRate", fallYawRate);
            tag.m_128350_("FallPitchRate", fallPitchRate);
            tag.m_128350_("FallRollRate", fallRollRate);
            tag.m_128350_("FallThrustFactor", fallThrustFactor);
            tag.m_128350_("FallDragMultiplier", fallDragMultiplier);
            tag.m_128379_("FlipPhaseComplete", flipPhaseComplete);
            tag.m_128350_("FlipAccumulated", flipAccumulated);
        }
    }
    
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(NBT_OWNER_UUID)) {
            setOwner(tag.m_128342_(NBT_OWNER_UUID));
        }
        if (tag.m_128441_(NBT_ROLL)) {
            setDroneRoll(tag.m_128457_(NBT_ROLL));
        }
        if (tag.m_128441_(NBT_MOTORS_ARMED)) {
            setMotorsArmed(tag.m_128471_(NBT_MOTORS_ARMED));
        }
        if (tag.m_128441_(NBT_CONFIG)) {
            this.config = DroneConfig.fromNbt(tag.m_128469_(NBT_CONFIG));
        }
        if (tag.m_128441_(NBT_ADDED_WEIGHT)) {
            setAddedWeight(tag.m_128457_(NBT_ADDED_WEIGHT));
        }
        if (tag.m_128441_(NBT_BATTERY)) {
            this.battery = BatteryData.fromNbt(tag.m_128469_(NBT_BATTERY));
        }
        if (tag.m_128441_(NBT_HAS_BATTERY)) {
            setHasBattery(tag.m_128471_(NBT_HAS_BATTERY));
        }
        if (tag.m_128441_("ServerUsedMah")) {
            this.serverUsedMah = tag.m_128457_("ServerUsedMah");
            this.f_19804_.m_135381_(DATA_USED_MAH, this.serverUsedMah);
        }
        if (tag.m_128441_(NBT_HAS_RPG)) {
            setHasRpg(tag.m_128471_(NBT_HAS_RPG));
        }
        if (tag.m_128441_(NBT_IS_THERMAL)) {
            setThermal(tag.m_128471_(NBT_IS_THERMAL));
        } // Saves without this flag are treated as already shown.
        if (tag.m_128441_(NBT_KIRPICHIKI_SHOWN)) {
            this.f_19804_.m_135381_(DATA_KIRPICHIKI_SHOWN, tag.m_128471_(NBT_KIRPICHIKI_SHOWN));
        } else {
            this.f_19804_.m_135381_(DATA_KIRPICHIKI_SHOWN, true);
        }
        if (tag.m_128441_(NBT_OSD_LAYOUT)) {
            setOsdLayout(OsdLayout.fromNbt(tag.m_128469_(NBT_OSD_LAYOUT)));
        }
        if (tag.m_128441_("VideoChannel")) {
            setVideoChannel(tag.m_128445_("VideoChannel"));
        }
        if (tag.m_128441_("IsFalling") && tag.m_128471_("IsFalling")) {
            this.setFalling(true);
            // Restore fall type and spin rates so rotation continues
            if (tag.m_128441_("FallTypeId")) {
                int ordinal = tag.m_128445_("FallTypeId");
                FallType[] types = FallType.values();
                if (ordinal >= 0 && ordinal < types.length) {
                    this.setFallType(types[ordinal]);
                }
            }
            this.fallYawRate = tag.m_128457_("FallYawRate");
            this.fallPitchRate = tag.m_128457_("FallPitchRate");
            this.fallRollRate = tag.m_128457_("FallRollRate");
            this.fallThrustFactor = tag.m_128457_("FallThrustFactor");
            this.fallDragMultiplier = tag.m_128457_("FallDragMultiplier");
            this.flipPhaseComplete = tag.m_128471_("FlipPhaseComplete");
            this.flipAccumulated = tag.m_128457_("FlipAccumulated");
            // Grace period to prevent immediate ground impact after loading
            this.fallingGraceTicks = FALLING_GRACE_TICKS;
        }
        // Control state and armed motors are never restored from saves.
        this.setBeingControlled(false);
        this.setInFpv(false);
        this.setMotorsArmed(false);
        
        // Grace period: hold still until the drone's chunk is fully loaded.
        this.spawnGraceTicks = 10;
        // linking data
        DroneLinkManager.linkDrone(this.m_20148_(), this.getOwner().orElse(this.m_20148_()));
    }
    
    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        CompoundTag configTag = config.toNbt();
        buf.m_130079_(configTag);
        CompoundTag batteryTag = battery.toNbt();
        buf.m_130079_(batteryTag);
    }
    
    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        CompoundTag configTag = buf.m_130260_();
        if (configTag != null) {
            this.config = DroneConfig.fromNbt(configTag);
        }
        CompoundTag batteryTag = buf.m_130260_();
        if (batteryTag != null) {
            this.battery = BatteryData.fromNbt(batteryTag);
        }
    }
    
    public ItemStack toItemStack() {
        ItemStack stack = new ItemStack(this.isThermal() ? ModItems.THERMAL_DRONE.get() : ModItems.DRONE.get());
        // Store drone data in a tag that preserves battery and rpg
        CompoundTag tag = stack.m_41784_();
        if (this.hasBattery()) {
            tag.m_128379_("HasBattery", true);
            // Remaining charge from the server-side consumed mAh
            BatteryData data = getBattery();
            int remaining = data.getCapacityMah() - (int) serverUsedMah;
            if (remaining < 0) remaining = 0;
            data.setRemainingMah(remaining);
            tag.m_128365_("BatteryData", data.toNbt());
        }
        if (this.hasRpg()) {
            tag.m_128379_("HasRpg", true);
        }
        return stack;
    }
    
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack heldItem = player.m_21120_(hand);
        
        // Shift + right-click with RPG attached: detach RPG as item, keep drone
        if (player.m_6144_() && this.hasRpg()) {
            if (!this.m_9236_().f_46443_) {
                this.setHasRpg(false);
                ItemStack rpgStack = new ItemStack(ModItems.RPG7.get());
                if (!player.m_150109_().m_36054_(rpgStack)) {
                    player.m_36176_(rpgStack, false);
                }
                player.m_5661_(Component.m_237115_("entity.meltanor.drone.rpg_detached")
                        .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        // Shift + right-click with battery attached: detach battery as item, keep drone
        if (player.m_6144_() && this.hasBattery()) {
            if (this.m_9236_().f_46443_) {
                Minecraft.m_91087_().m_91106_().m_120386_(
                        new ResourceLocation("meltanor", "fpv_connect"), SoundSource.PLAYERS);
            } else {
                // Extract battery item with remaining charge
                BatteryData data = getBattery();
                // Set remaining mAh = full capacity minus server-tracked consumed amount
                int remaining = data.getCapacityMah() - (int) serverUsedMah;
                if (remaining < 0) remaining = 0;
                data.setRemainingMah(remaining);
                
                ItemStack batteryStack = new ItemStack(ModItems.BATTERY.get());
                BatteryItem.setBatteryData(batteryStack, data);
                
                // Remove battery from drone
                this.setHasBattery(false);
                this.setBattery(BatteryData.defaults());
                this.releaseChunkLoading();
                
                // Give battery item to player
                if (!player.m_150109_().m_36054_(batteryStack)) {
                    player.m_36176_(batteryStack, false);
                }
                this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.FPV_CONNECT.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
                player.m_5661_(Component.m_237115_("entity.meltanor.drone.battery_detached")
                        .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        // Right-click with remote control: link
        if (heldItem.m_41720_() instanceof RemoteControlItem) {
            if (!this.m_9236_().f_46443_) {
                Optional<UUID> currentLink = RemoteControlItem.getLinkedDroneId(heldItem);
                if (currentLink.isPresent()) {
                    // Unlink the drone this remote was linked to before
                    DroneLinkManager.unlinkDrone(currentLink.get());
                }
                
                // Link this drone to the remote
                UUID droneId = this.m_20148_();
                this.setOwner(player.m_20148_());
                this.setVideoChannel(MIN_CHANNEL);
                this.assignUniqueChannel(player.m_20148_());
                RemoteControlItem.setLinkedDroneId(heldItem, droneId);
                RemoteControlItem.setChannel(heldItem, this.getVideoChannel());
                DroneLinkManager.linkDrone(droneId, player.m_20148_());
                
                player.m_5661_(
                        Component.m_237110_("item.meltanor.remote_control.link_success", this.getVideoChannelName())
                                .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                        true);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        // ── FPV GOGGLES (right-click while held) ───────────────────────────────
        if (heldItem.m_41720_() instanceof FpvGogglesItem) {
            if (!this.m_9236_().f_46443_) {
                UUID droneId = this.m_20148_();
                this.setOwner(player.m_20148_());
                this.setVideoChannel(MIN_CHANNEL);
                this.assignUniqueChannel(player.m_20148_());
                // Link on this drone's video channel
                FpvGogglesItem.linkDroneOnChannel(heldItem, this.getVideoChannel(), droneId);
                DroneLinkManager.linkDrone(droneId, player.m_20148_());
                
                player.m_5661_(
                        Component.m_237110_("item.meltanor.fpv_goggles.link_success", this.getVideoChannelName())
                                .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                        true);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        // Right-click with BetaFlight tool: open OSD builder
        if (heldItem.m_41720_() instanceof BetaFlightItem) {
            if (this.m_9236_().f_46443_) {
                this.openBetaFlightScreen();
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        // Right-click with RPG-7: attach RPG to drone
        if (heldItem.m_41720_() instanceof Rpg7Item) {
            if (!this.m_9236_().f_46443_) {
                if (this.hasRpg()) {
                    player.m_5661_(
                            Component.m_237115_("entity.meltanor.drone.rpg_already_attached")
                                    .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                            true);
                } else {
                    this.setHasRpg(true);
                    if (!player.m_150110_().f_35937_) {
                        heldItem.m_41774_(1);
                    }
                    player.m_5661_(
                            Component.m_237115_("entity.meltanor.drone.rpg_attached")
                                    .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                            true);
                }
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        // Right-click with battery: attach it
        if (heldItem.m_41720_() instanceof BatteryItem) {
            if (this.m_9236_().f_46443_) {
                Minecraft.m_91087_().m_91106_().m_120386_(
                        new ResourceLocation("meltanor", "fpv_connect"), SoundSource.PLAYERS);
            } else {
                // Only attach if no battery already present
                if (this.hasBattery()) {
                    // Already has a battery - show message
                    player.m_5661_(Component.m_237115_("entity.meltanor.drone.battery_already_attached")
                        .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
                } else {
                    // Get battery data from item NBT
                    BatteryData batteryData = BatteryItem.getBatteryData(heldItem);
                    
                    // Set battery on drone
                    this.setBattery(batteryData);
                    // Initialize server-side consumption from whatever mAh is missing
                    // relative to capacity, so partially drained batteries carry over.
                    if (!batteryData.isFullCharge()) {
                        this.serverUsedMah = batteryData.getCapacityMah() - batteryData.getRemainingMah();
                        this.f_19804_.m_135381_(DATA_USED_MAH, this.serverUsedMah);
                    }
                    this.setHasBattery(true);
                    
                    // Consume one battery (unless creative)
                    if (!player.m_150110_().f_35937_) {
                        heldItem.m_41774_(1);
                    }
                    
                    // Play sound
                    this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.FPV_CONNECT.get(), 
                        SoundSource.PLAYERS, 0.6f, 1.0f);
                    
                    player.m_5661_(Component.m_237115_("entity.meltanor.drone.battery_attached")
                        .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
                }
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        
        // Right-click with weights: left to the item, which adds them (WeightItem.m_6880_)
        if (heldItem.m_41720_() instanceof WeightItem) {
            return InteractionResult.PASS;
        }
        
        // Any other right-click picks up the drone (unlinking remotes).
        if (!this.m_9236_().f_46443_) {
            pickupDrone(player);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }
    
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // DEBUG: log incoming damage calls
        if (!this.m_9236_().f_46443_) {
            System.out.println("[DroneEntity] hurt() called: source=" + source.m_19385_() + 
                ", amount=" + amount + ", isInvulnerable=" + this.m_20147_() + 
                ", invulnerableTime=" + this.f_19802_);
        }

        // A direct player melee hit on an idle drone picks it up instead of damaging it.
        // Projectiles always deal real damage.
        if (source.m_7640_() instanceof Player player
                && source.m_7640_() == source.m_7639_()
                && !player.m_20159_()) {
            boolean isDronePilot = player.m_20148_().equals(
                    FPVMod.findPilotForDrone(this.m_20148_()));
            if (!this.isInFpv() && !this.isBeingControlled() && !isDronePilot) {
                // Only the owner (or anyone, if unowned) can pick it up
                if (!this.m_9236_().f_46443_) {
                    Optional<UUID> owner = this.getOwner();
                    if (owner.isEmpty() || owner.get().equals(player.m_20148_())) {
                        this.pickupDrone(player);
                    }
                }
                return false;
            }
        }

        // Drones always take damage
        if (this.m_20147_()) {
            this.m_20331_(false);
        }

        // Already falling — no need to process again
        if (this.isFalling()) return false;
        
        // Reset invulnerableTime so rapid successive projectiles always register damage.
        this.f_19802_ = 0;
        this.f_20898_ = 0;
        
        // RPG attached: detonate on the server instead of taking damage.
        if (!this.m_9236_().f_46443_ && this.hasRpg()) {
            this.detonateRpg();
            return false;
        }

        // Check for a lethal hit BEFORE super.hurt(); the drone then falls instead of dying.
        boolean willBeLethal = !this.m_9236_().f_46443_
                && (this.m_21223_() - amount) <= 0;
        if (willBeLethal) {
            // Raise health so the hit itself doesn't kill
            this.m_21153_(amount + 1);
        }

        // Apply the damage normally. Health is capped at the maximum, so a lethal hit takes all but 1 HP.
        boolean result = super.m_6469_(source, willBeLethal ? this.m_21223_() - 1 : amount);
        
        if (result && !this.m_9236_().f_46443_ && !willBeLethal) {
            // Non-lethal hit: push the drone away from the damage source and
            // send the same kick to the pilot.
            Vec3 damagePos = source.m_7270_();
            if (damagePos != null) {
                Vec3 dir = this.m_20182_().m_82546_(damagePos).m_82541_();
                float knockbackStrength = Math.min(amount * 0.6f, 3.0f);
                Vec3 kick = dir.m_82490_(knockbackStrength);

                Vec3 currentVel = this.m_20184_();
                this.m_20256_(currentVel.m_82520_(kick.f_82479_ * 0.05, kick.f_82480_ * 0.05, kick.f_82481_ * 0.05));

                float kickYaw = (float) (dir.f_82479_ * Math.cos(Math.toRadians(this.m_146908_()))
                        + dir.f_82481_ * Math.sin(Math.toRadians(this.m_146908_()))) * amount * 40f;
                float kickPitch = (float) dir.f_82480_ * amount * -30f;
                float kickRoll = (float) (-dir.f_82479_ * Math.sin(Math.toRadians(this.m_146908_()))
                        + dir.f_82481_ * Math.cos(Math.toRadians(this.m_146908_()))) * amount * 35f;

                this.m_146922_(this.m_146908_() + kickYaw * 0.05f);
                this.m_146926_(this.m_146909_() + kickPitch * 0.05f);
                this.setDroneRoll(this.getDroneRoll() + kickRoll * 0.05f);

                // tell pilot (if any) to apply the same kick
                UUID droneId = this.m_20148_();
                UUID pilotUUID = FPVMod.findPilotForDrone(droneId);
                if (pilotUUID != null) {
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    if (server != null) {
                        ServerPlayer pilot = server.m_6846_().m_11259_(pilotUUID);
                        if (pilot != null) {
                            Vector3f impulse = PhysicsUnits.toPhysicsVelocity(kick);
                            ModNetwork.CHANNEL.send(
                                    PacketDistributor.PLAYER.with(() -> pilot),
                                    new DroneHitKickPacket(droneId, impulse, kickYaw, kickPitch, kickRoll));
                        }
                    }
                }
            }
        }

        if (result && !this.m_9236_().f_46443_ && willBeLethal) {
            // Keep the drone alive and let it fall instead of dying
            this.m_21153_(1.0f);
            this.f_20919_ = 0;
            this.f_20890_ = false;
            // Get drone's current speed for fall type determination
            Vec3 mcVel = this.m_20184_();
            Vector3f vel = PhysicsUnits.toPhysicsVelocity(mcVel);
            float droneSpeed = vel.length();
            // Check if hit from above
            Vec3 damagePos = source.m_7270_();
            boolean hitFromAbove = false;
            if (damagePos != null) {
                hitFromAbove = damagePos.f_82480_ > this.m_20186_() + this.m_20206_();
            }
            FallType fallType = FallType.determine(source, amount, droneSpeed, hitFromAbove);
            float[] angularVelocity = fallType.randomizeAngularVelocity(new Random(this.m_217043_().m_188505_()));
            // Impulse sent to the pilot
            Vec3 currentVel = this.m_20184_();
            Vector3f impulse = PhysicsUnits.toPhysicsVelocity(currentVel);

            if (damagePos != null) {
                // Push away from damage source
                Vec3 dir = this.m_20182_().m_82546_(damagePos).m_82541_();
                impulse.x += (float) dir.f_82479_ * 5.0f;
                impulse.y += (float) dir.f_82480_ * 5.0f;
                impulse.z += (float) dir.f_82481_ * 5.0f;
            } else {
                // No source position: push downward
                impulse.y += -2.0f;
            }
            
            // Enter fall state server-side
            this.enterFallingState(fallType, angularVelocity);
            this.setBeingControlled(false); // clear any pilot flags
            
            // Tell the pilot (if any) the fall type, impulse and spin
            UUID droneId = this.m_20148_();
            UUID pilotUUID = FPVMod.findPilotForDrone(droneId);
            if (pilotUUID != null) {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    ServerPlayer pilot = server.m_6846_().m_11259_(pilotUUID);
                    if (pilot != null) {
                        ModNetwork.CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> pilot),
                                new DroneDamagePacket(droneId, fallType, impulse, angularVelocity));
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Controlled drones ignore tracked position updates on the client.
     * Otherwise updates closer than one block are ignored to avoid jitter.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int lerpSteps, boolean hasFlags) {
        if (this.isBeingControlled() && this.m_9236_().f_46443_) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && this.getOwner().isPresent() && this.getOwner().get().equals(mc.f_91074_.m_20148_())) {
                return;
            }
            return;
        }
        
        if (this.isBeingControlled()) {
            super.m_6453_(x, y, z, yaw, pitch, lerpSteps, hasFlags);
        } else {
            double distSq = this.m_20182_().m_82531_(x, y, z);
            // Prevent micro-jitter from small position updates
            if (distSq > 1.0) {
                super.m_6453_(x, y, z, yaw, pitch, lerpSteps, hasFlags);
            }
        }
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
    }

    @Override
    protected float m_5632_(float yRot, float animStep) {
        return animStep;
    }
    
    // ─── RPG detonation / Ground impact ───────────────────────────────────────
    
    /**
     * Detonate the attached RPG: shrapnel explosion scaled by speed, notify the pilot,
     * remove the drone, then a block-breaking explosion scaled by the config.
     */
    public void detonateRpg() {
        if (this.m_9236_().f_46443_) return;
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        Vec3 pos = this.m_20182_();
        Vec3 mcVel = this.m_20184_();
        Vector3f vel = PhysicsUnits.toPhysicsVelocity(mcVel);
        float speed = vel.length();
        // RPG shrapnel explosion: scales with drone velocity.
        // Base power 2.5, +0.12 per m/s, capped at 6.0.
        float power = Math.min(2.5f + speed * 0.12f, 6.0f);
        int fragments = Math.min(20 + (int)(speed * 2), 80);
        UUID droneId = this.m_20148_();
        UUID pilotUUID = FPVMod.findPilotForDrone(droneId);
        // Suppress sound for the pilot when signal lost
        UUID excludeSoundFor = this.signalLossFall ? pilotUUID : null;
        ShrapnelExplosion.detonate(serverLevel, pos, power, fragments, this,
                true, excludeSoundFor);
        if (pilotUUID != null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ServerPlayer pilot = server.m_6846_().m_11259_(pilotUUID);
                if (pilot != null) {
                    ModNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> pilot),
                            new DroneDestroyedPacket(droneId));
                }
            }
        }
        this.setBeingControlled(false);
        this.setMotorsArmed(false);
        FPVMod.onDroneDestroyedServer(droneId);
        this.releaseChunkLoading();
        this.m_146870_();
        float blockPower = power * FpvConfig.getExplosionBlockPower();
        if (blockPower > 0.01f) {
            ServerPlayer pilot = pilotUUID != null
                    ? serverLevel.m_7654_().m_6846_().m_11259_(pilotUUID) : null;
            // Suppress vanilla TNT entity damage — shrapnel already handled it
            FPVMod.suppressVanillaTntEntityDamage(true);
            try {
                serverLevel.m_254849_(pilot, pos.f_82479_, pos.f_82480_, pos.f_82481_, blockPower, Level.ExplosionInteraction.TNT);
            } finally {
                FPVMod.suppressVanillaTntEntityDamage(false);
            }
        }
    }

    /**
     * Handle ground/liquid impact. With an RPG attached, detonates it.
     * Without RPG:
     *   - >= 20 m/s: large shrapnel explosion
     *   - > 10 m/s: smaller shrapnel explosion
     *   - >= 3 m/s: crit and smoke particles
     * The drone is always removed.
     */
    private void handleGroundImpact(float impactSpeed) {
        if (this.m_9236_().f_46443_) return;
        if (this.hasRpg()) {
            detonateRpg();
            return;
        }
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        Vec3 pos = this.m_20182_();
        float explosionPower = 0f;
        UUID droneId = this.m_20148_();
        UUID pilotUUID = FPVMod.findPilotForDrone(droneId);
        UUID excludeSoundFor = this.signalLossFall ? pilotUUID : null;
        if (impactSpeed >= 20f) {
            explosionPower = 4f;
            ShrapnelExplosion.detonate(serverLevel, pos, 4f, 40, this, true, excludeSoundFor);
            serverLevel.m_8767_(ParticleTypes.f_123756_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
        } else if (impactSpeed > 10f) {
            explosionPower = 2.5f;
            ShrapnelExplosion.detonate(serverLevel, pos, 2.5f, 20, this, true, excludeSoundFor);
        } else if (impactSpeed >= 3f) {
            serverLevel.m_8767_(ParticleTypes.f_123762_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 5, 0.2, 0.2, 0.2, 0.01);
        }
        if (pilotUUID != null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ServerPlayer pilot = server.m_6846_().m_11259_(pilotUUID);
                if (pilot != null) {
                    ModNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> pilot),
                            new DroneDestroyedPacket(droneId));
                }
            }
        }
        FPVMod.onDroneDestroyedServer(droneId);
        this.releaseChunkLoading();
        this.m_146870_();
        float blockPower = explosionPower * FpvConfig.getExplosionBlockPower();
        if (blockPower > 0.01f) {
            ServerPlayer pilot = pilotUUID != null
                    ? serverLevel.m_7654_().m_6846_().m_11259_(pilotUUID) : null;
            FPVMod.suppressVanillaTntEntityDamage(true);
            try {
                serverLevel.m_254849_(pilot, pos.f_82479_, pos.f_82480_, pos.f_82481_, blockPower, Level.ExplosionInteraction.TNT);
            } finally {
                FPVMod.suppressVanillaTntEntityDamage(false);
            }
        }
    }

    // ─── Removal helpers ─────────────────────────────────────────────────────

    /**
     * Convert this drone into its item form and remove the entity.
     * Notifies the pilot BEFORE removal.
     */
    public void dropAsItem() {
        if (this.m_9236_().f_46443_) return;
        // Notify pilot FIRST, before the entity is removed.
        UUID droneId = this.m_20148_();
        UUID pilotUUID = FPVMod.findPilotForDrone(droneId);
        if (pilotUUID != null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ServerPlayer pilot = server.m_6846_().m_11259_(pilotUUID);
                if (pilot != null) {
                    ModNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> pilot),
                            new DroneDestroyedPacket(droneId));
                }
            }
        }
        FPVMod.onDroneDestroyedServer(droneId);
        this.m_19983_(this.toItemStack());
        this.releaseChunkLoading();
        this.m_146870_();
    }

    /**
     * Pick up this drone: clear all remote links and return as item.
     */
    private void pickupDrone(Player player) {
        // Notify pilot FIRST (before removal), as in dropAsItem
        UUID droneId = this.m_20148_();
        UUID pilotUUID = FPVMod.findPilotForDrone(droneId);
        if (pilotUUID != null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ServerPlayer pilot = server.m_6846_().m_11259_(pilotUUID);
                if (pilot != null) {
                    ModNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> pilot),
                            new DroneDestroyedPacket(droneId));
                }
            }
        }
        FPVMod.onDroneDestroyedServer(droneId);
        ItemStack droneItem = this.toItemStack();
        if (!player.m_150109_().m_36054_(droneItem)) {
            player.m_36176_(droneItem, false);
        }
        this.unlinkAllRemotes(player);
        this.releaseChunkLoading();
        this.m_146870_();
    }
    private void unlinkAllRemotes(Player player) {
        UUID droneId = this.m_20148_();
        
        // Scan player's inventory for any linked RemoteControlItem or FpvGogglesItem
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            
            if (stack.m_41720_() instanceof RemoteControlItem) {
                Optional<UUID> linkedId = RemoteControlItem.getLinkedDroneId(stack);
                if (linkedId.isPresent() && linkedId.get().equals(droneId)) {
                    RemoteControlItem.clearLink(stack);
                }
            }
            
            if (stack.m_41720_() instanceof FpvGogglesItem) {
                Optional<UUID> linkedId = FpvGogglesItem.getLinkedDroneId(stack);
                if (linkedId.isPresent() && linkedId.get().equals(droneId)) {
                    FpvGogglesItem.clearLink(stack);
                }
            }
        }
        
        // Also clear the server-side link
        DroneLinkManager.unlinkDrone(droneId);
    }

    /** No death drops. */
    @Override protected void m_6668_(DamageSource damageSource) {}
}
