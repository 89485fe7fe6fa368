package com.meltanor.client.thermal;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side footprint tracking system.
 *
 * Maintains a buffer of footprint decals that decay over time.
 * Core concepts:
 * - Grounded, moving living entities deposit one footprint per step, alternating feet
 * - Airborne entities leave no footprints
 * - Footprints have a lifetime and fade linearly to zero intensity
 */
@OnlyIn(Dist.CLIENT)
public class FootprintSystem {

 // ======== Configuration ========
 /**
 * Footprint lifetime in ticks. 800 ticks = 40 seconds.
 * After this time, intensity fades to 0 and decal is removed.
 */
 public static final int LIFETIME_TICKS = 800;

 /**
 * Initial footprint thermal intensity.
 * Footprints start warm, then fade over their lifetime.
 */
 public static final float INITIAL_INTENSITY = 1.0f;

 /**
 * Footprint size as fraction of entity bounding box width.
 */
 static final float FOOT_SIZE_FACTOR = 0.3125f;

 /**
 * Lateral foot offset from center as fraction of entity bounding box width.
 */
 static final float FOOT_LATERAL_OFFSET = 0.25f;

 /**
 * Minimum squared horizontal movement per tick for a footprint to be deposited.
 * Prevents footprints from spawning when standing still.
 */
 private static final double MOVE_THRESHOLD_SQ = 0.0004; // ~0.02 blocks

 /**
 * Maximum number of active footprint decals.
 */
 static final int MAX_DECALS = 2048;

 /**
 * Distance factor for next footprint placement as stride length.
 * Stride = footSize * DEPOSIT_DISTANCE_FACTOR.
 */
 private static final float DEPOSIT_DISTANCE_FACTOR = 2.5f;

 // ======== Footprint Decal ========
 /**
 * A single footprint decal in the world.
 *
 * @param x      World X position (center of foot)
 * @param y      World Y position (slightly above ground)
 * @param z      World Z position (center of foot)
 * @param width  Footprint width in blocks (along X axis if no rotation)
 * @param length Footprint length in blocks (along Z axis if no rotation)
 * @param angle  Rotation in radians (derived from the entity's body yaw)
 * @param initialIntensity Initial intensity of the footprint
 * @param birthTick The game tick when this footprint was created
 */
 public static class FootprintDecal {
 public final double x, y, z;
 public final float width;
 public final float length;
 public final float angle;
 public final float initialIntensity;
 public final long birthTick;

 /** Current age in ticks. */
 public int age;

 public FootprintDecal(double x, double y, double z,
 float width, float length, float angle, float initialIntensity, long birthTick) {
 this.x = x;
 this.y = y;
 this.z = z;
 this.width = width;
 this.length = length;
 this.angle = angle;
 this.initialIntensity = initialIntensity;
 this.birthTick = birthTick;
 this.age = 0;
 }

 /** Current intensity based on age. Fades linearly. */
 public float getIntensity() {
 // Linear fade: age 0 gives full intensity and age 400 gives half. tickDecals drops a decal once
 // age reaches LIFETIME_TICKS, so a stored decal keeps at least 1/800 of its initial intensity.
 float t = (float) age / LIFETIME_TICKS;
 return initialIntensity * (1.0f - t);
 }
 }

 // ======== Entity Footprint State ========
 /**
 * Per-entity tracking state for foot alternation and distance tracking.
 */
 static class EntityFootState {
 long lastDepositTick;
 double lastDepositX, lastDepositZ;
 boolean leftFoot;
 }

 // ======== System State ========
 private static final FootprintSystem INSTANCE = new FootprintSystem();

 private final Deque<FootprintDecal> decals = new ArrayDeque<>();
 private final Map<UUID, EntityFootState> entityStates = new HashMap<>();

 /**
  * Package-private. Other code shares the single instance from getInstance.
  */
 FootprintSystem() {}

 public static FootprintSystem getInstance() {
 return INSTANCE;
 }

 /**
 * Called each client tick. Updates footprint decays and entity tracking.
 */
 public void tick(Level level) {
 if (level == null) return;

 Minecraft mc = Minecraft.m_91087_();
 // Returning here skips tickDecals, so existing decals neither age nor expire while this field is
 // null.
 if (mc.f_91074_ == null) return;

 long currentTick = level.m_46467_();
 // Existing decals are aged before this tick's deposits. New decals start at age 0 and are first
 // aged on the next tick.
 tickDecals(level);

 // Only a ClientLevel gets new footprints. Any other level only ages its existing decals.
 if (level instanceof ClientLevel clientLevel) {
 for (Entity entity : clientLevel.m_104735_()) {
 if (!(entity instanceof LivingEntity living)) continue;
 // Drones and players currently piloting a drone leave no footprints
 if (living instanceof DroneEntity) continue;
 if (living instanceof Player p && FPVMod.getActiveDroneId(p.m_20148_()).isPresent()) continue;
 if (!living.m_20096_()) continue;

 // Check movement threshold
 double dx = living.m_20185_() - living.f_19790_;
 double dz = living.m_20189_() - living.f_19792_;
 double moveSq = dx * dx + dz * dz;
 // 0.0004 is 0.02 squared, so a step must cover at least 0.02 blocks horizontally in one tick.
 if (moveSq < MOVE_THRESHOLD_SQ) continue;

 UUID id = living.m_20148_();
 // State is created only for entities that pass the grounded and moving checks above.
 EntityFootState state = entityStates.computeIfAbsent(id, k -> new EntityFootState());

 // Minimum distance between deposits scales with entity footprint size
 float footSize = living.m_20205_() * FOOT_SIZE_FACTOR;
 // Example: a width of 0.6 gives footSize 0.1875 and a stride of 0.46875 blocks.
 float minDist = footSize * DEPOSIT_DISTANCE_FACTOR;
 double distFromLast = Math.sqrt(
 (living.m_20185_() - state.lastDepositX) * (living.m_20185_() - state.lastDepositX) +
 (living.m_20189_() - state.lastDepositZ) * (living.m_20189_() - state.lastDepositZ));
 // A lastDepositTick of 0 marks a fresh state, whose deposit position is still 0,0. Its first step
 // deposits at once whatever the distance. A deposit made at tick 0 leaves the state still looking
 // fresh.
 if (distFromLast < minDist && state.lastDepositTick != 0) {
 continue;
 }

 // Deposit footprint
 depositFootprint(living, dx, dz, state, currentTick, level);
 // The next stride is measured from this deposit point.
 state.lastDepositTick = currentTick;
 state.lastDepositX = living.m_20185_();
 state.lastDepositZ = living.m_20189_();
 }

 // Clean up stale entity state (every 100 ticks)
 if (currentTick % 100 == 0) {
 entityStates.entrySet().removeIf(
 e -> currentTick - e.getValue().lastDepositTick > LIFETIME_TICKS);
 }
 }
 }

 /**
 * Deposit a footprint for a single foot step.
 * Alternates between left and right foot each step.
 */
 private void depositFootprint(LivingEntity entity, double dx, double dz,
 EntityFootState state, long tick, Level level) {
 float bbWidth = entity.m_20205_();
 float footSize = bbWidth * FOOT_SIZE_FACTOR;
 float footW = footSize;
 float footL = footSize;
 float lateralOff = bbWidth * FOOT_LATERAL_OFFSET;

 // Entity facing angle (radians, yaw)
 float yawDeg = entity.f_20883_;
 // The stored angle is the negated yaw in radians.
 float yawRad = (float) -Math.toRadians(yawDeg);

 // Perpendicular axis for lateral offset (left/right foot)
 double dirX = -Math.sin(Math.toRadians(yawDeg));
 double dirZ = Math.cos(Math.toRadians(yawDeg));
 // (perpX, perpZ) is the facing vector (dirX, dirZ) turned a quarter turn. Example: yaw 0 gives a
 // facing of (0, 1) and a perpendicular of (-1, 0).
 double perpX = -dirZ;
 double perpZ = dirX;

 // Alternate foot
 state.leftFoot = !state.leftFoot;
 // Example: yaw 0 and width 0.6 give lateralOff 0.15. The leftFoot side then lands at x + 0.15 and
 // the other side at x - 0.15.
 double side = state.leftFoot ? -1.0 : 1.0;

 // Compute footprint world position (slightly above ground)
 double footX = entity.m_20185_() + perpX * lateralOff * side;
 double footZ = entity.m_20189_() + perpZ * lateralOff * side;
 // tickDecals probes 0.01 below the decal, which is 0.005 below the entity's Y. That is the block
 // under the feet.
 double footY = entity.m_20186_() + 0.005; // Just above ground

 FootprintDecal decal = new FootprintDecal(
 footX, footY, footZ, footW, footL, yawRad, INITIAL_INTENSITY, tick);
 addDecal(decal);
 }

 /**
 * Add a footprint decal to the buffer.
 * Enforces MAX_DECALS cap by removing oldest entries.
 */
 private void addDecal(FootprintDecal decal) {
 decals.addLast(decal);
 // addLast keeps the oldest decals at the head, so trimming from the head drops them first.
 while (decals.size() > MAX_DECALS) {
 decals.pollFirst();
 }
 }

 /**
 * Update all decals: increment age and remove expired or unsupported entries.
 */
 private void tickDecals(Level level) {
 Iterator<FootprintDecal> it = decals.iterator();
 while (it.hasNext()) {
 FootprintDecal d = it.next();
 d.age++;
 if (d.age >= LIFETIME_TICKS) {
 it.remove();
 continue;
 }

 // Check if decal position is still solid (remove floating decals)
 BlockPos below = BlockPos.m_274561_(d.x, d.y - 0.01, d.z);
 BlockState state = level.m_8055_(below);
 if (!state.m_60804_(level, below)) {
 it.remove();
 }
 }
 }

 /**
 * Get all active decals for rendering.
 */
 public Iterable<FootprintDecal> getDecals() {
 // This is the live deque, not a copy. Changing it through tick, clear or a deposit while a caller
 // is iterating makes that iteration throw.
 return decals;
 }

 /**
 * Get the number of active decals.
 */
 public int getDecalCount() {
 return decals.size();
 }

 /**
 * Clear all decals and entity tracking state.
 */
 public void clear() {
 decals.clear();
 entityStates.clear();
 }
}
