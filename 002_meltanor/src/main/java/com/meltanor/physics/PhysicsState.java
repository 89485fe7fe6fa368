/*
 * Couples a flight-physics core with a Minecraft player entity that stands in as the drone's body
 * in the world. The constructor builds a DefaultPhysicsCore from the tuning fields and registers
 * this object with it. Each tick() steps that core and then publishes the ground-contact flag
 * gathered during the step. collideAndMove sweeps the drone's box through block shapes, plus any
 * extra boxes read by reflection. It moves the player, reshapes the velocity with bounce and
 * friction, and can set a throttle-cut timer, add random spin and report block and entity hits
 * through callbacks.
 */
package com.meltanor.physics;

import com.meltanor.entity.DroneEntity;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Physics state wrapper that bridges the physics core and Minecraft.
 * <p>
 * This class provides:
 * <ul>
 *   <li>Collision detection via Minecraft block shapes</li>
 *   <li>IV's internal collision boxes are read via reflection (when IV is present)</li>
 *   <li>Position/velocity sync between Minecraft and physics core</li>
 * </ul>
 */
public class PhysicsState {

    private static final Logger LOGGER = LoggerFactory.getLogger(PhysicsState.class);

    /**
     * Collision callbacks, throttle cuts and crash spin in collideAndMove stay off until
     * ticksSinceInit exceeds this. That is from the 11th tick() after construction or after
     * initFromDrone.
     */
    private static final int COLLISION_GRACE_TICKS = 10;

    /**
     * Created once in the constructor. Most setters below only take effect when it is a
     * DefaultPhysicsCore.
     */
    private IPhysicsCore core;
    private Player player;

    /**
     * Receives the clamped velocity magnitude whenever collideAndMove detects a blocked axis after
     * the grace period. It is also the gate for entity checks.
     */
    private Consumer<Float> onCollision;

    /**
     * Listener for drone-versus-entity hits. It is called once per entity found, with the core
     * velocity after the bounce and the player coordinates at the moment of the hit.
     */
    @FunctionalInterface
    public interface EntityHitCallback {
        void onHit(UUID entityUuid, float speed, float velX, float velY, float velZ,
                   double droneX, double droneY, double droneZ);
    }

    /**
     * Counts down once per tick(). While it is above zero, checkEntityCollision still bounces the
     * drone but skips the onEntityHit callback.
     */
    private EntityHitCallback onEntityHit;
    private int entityHitCooldown = 0;
    private static final int ENTITY_HIT_COOLDOWN_TICKS = 10;

    /**
     * Reset only by initFromDrone and incremented at the start of every tick(). It drives the
     * COLLISION_GRACE_TICKS window.
     */
    private int ticksSinceInit = 0;

    /**
     * Tuning values kept in step with the core: createCore reads them once at construction, and
     * each setter below stores the new value and forwards it to the core.
     */
    private float mass = 1.05f;
    private float motorKv = 1300f;
    private int batteryCells = 6;
    private float propDiameter = 0.2286f;
    private float propPitch = 0.1143f;
    private float dragCoefficient = 1.1f;
    private boolean flightMode3d = false;
    private float thrustMultiplier = 0.45f;

    /**
     * Published value read by isGroundContact. It is copied from groundContactThisTick at the end
     * of tick(), so readers see the last completed step rather than a half-finished one.
     */
    private boolean groundContact = false;

    /**
     * Cleared at the start of tick() and set only by collideAndMove when the vertical axis was
     * blocked on a downward or zero vertical move.
     */
    private boolean groundContactThisTick = false;

    /**
     * Seconds of throttle cut left. A hard crash sets it to THROTTLE_CUT_DURATION and tick()
     * counts it down by dt. With dt of 0.05 the cut lasts 16 ticks.
     */
    private float throttleCutTimer = 0.0f;
    private static final float THROTTLE_CUT_DURATION = 0.8f;

    /**
     * Plain storage for the caller's per-tick look and mouse tracking. No method in this class
     * reads these except their getters.
     */
    private float lastPlayerYaw = 0f;
    private float lastPlayerPitch = 0f;
    private float mouseDeltaYaw = 0f;
    private float mouseDeltaPitch = 0f;

    /**
     * Reflection handles shared by every instance. They are resolved together on the first
     * getIVCollisionBoxes call and reused afterwards.
     */
    private static Class<?> ivBuilderClass = null;
    private static Field ivCollisionBoxesField = null;
    private static Method ivGetBoxesMethod = null;
    private static Method ivConvertMethod = null;

    /**
     * Create a new physics state for a player.
     */
    public PhysicsState(Player player) {
        this.player = player;
        this.core = createCore();

        // Seeds the stored look angles from the player so the first caller-computed mouse delta
        // does not jump from zero.
        lastPlayerYaw = player.m_146908_();
        lastPlayerPitch = player.m_146909_();

    }

    /**
     * Builds the core from the current field values. propPitch is not one of them here, and flight
     * mode and thrust multiplier are applied after construction. setPhysicsState gives the core a
     * back-reference to this object.
     */
    private IPhysicsCore createCore() {
        DefaultPhysicsCore dpc = new DefaultPhysicsCore(
                mass, motorKv, propDiameter, dragCoefficient, batteryCells);
        dpc.setFlightMode3d(flightMode3d);
        dpc.setThrustMultiplier(thrustMultiplier);
        dpc.setPhysicsState(this);
        return dpc;
    }

    /**
     * Advance physics by one tick.
     */
    public void tick(float dt) {
        ticksSinceInit++;

        // Must be cleared before core.step. Only a collideAndMove call made during this step can
        // set it and so make groundContact true for this tick.
        groundContactThisTick = false;

        // Cooldowns are counted in tick() calls, while the throttle cut below is counted in
        // seconds of dt.
        if (entityHitCooldown > 0) entityHitCooldown--;

        if (throttleCutTimer > 0.0f) {
            // Clamped at zero so isThrottleCut turns false exactly when the time runs out, not
            // after a negative overshoot.
            throttleCutTimer = Math.max(0.0f, throttleCutTimer - dt);
        }

        core.step(dt);

        groundContact = groundContactThisTick;
    }

    /**
     * Set callback for collision events.
     */
    public void setOnCollision(Consumer<Float> callback) {
        this.onCollision = callback;
    }

    /**
     * Set callback for entity collision events.
     */
    public void setOnEntityHit(EntityHitCallback callback) {
        this.onEntityHit = callback;
    }

    public boolean isGroundContact() {
        return groundContact;
    }

    /**
     * True for THROTTLE_CUT_DURATION seconds after a qualifying crash or entity hit.
     */
    public boolean isThrottleCut() {
        return throttleCutTimer > 0.0f;
    }

    /**
     * Check if point is inside a solid block.
     */
    public boolean isPointInsideSolidBlock(double x, double y, double z) {
        // With no player or world there is nothing to test against, so the point counts as free.
        if (player == null || player.m_9236_() == null) return false;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockState state = player.m_9236_().m_8055_(pos);
        VoxelShape shape = state.m_60812_(player.m_9236_(), pos);
        // An empty collision shape, such as an air block, can never contain the point.
        if (shape.m_83281_()) return false;

        // Shape boxes are in block-local coordinates from 0 to 1, so the point is shifted by the
        // block origin before the inclusive bounds test. For example, x 10.3 in block 10 gives a
        // local x of 0.3.
        double lx = x - pos.m_123341_();
        double ly = y - pos.m_123342_();
        double lz = z - pos.m_123343_();
        for (AABB box : shape.m_83299_()) {
            if (lx >= box.f_82288_ && lx <= box.f_82291_ &&
                ly >= box.f_82289_ && ly <= box.f_82292_ &&
                lz >= box.f_82290_ && lz <= box.f_82293_) {
                return true;
            }
        }
        return false;
    }

    public double getPlayerX() { return player != null ? player.m_20185_() : 0; }
    public double getPlayerY() { return player != null ? player.m_20186_() : 0; }
    public double getPlayerZ() { return player != null ? player.m_20189_() : 0; }

    /**
     * Collision detection with impulse-response velocity resolution.
     *
     * Like a billiard ball against cushions — each collision:
     *   1. Blocks movement into the solid surface
     *   2. Computes restitution: bounce velocity along the surface normal
     *   3. Preserves tangential velocity minus friction
     *   4. Damps bounce so it's subtle, not explosive
     */
    public Vector3f collideAndMove(Vector3f nextVelocity, float elapsed) {
        // The input is returned unchanged, and the player is not moved, when there is no world to
        // collide with.
        if (player == null || player.m_9236_() == null) return nextVelocity;

        // Caps the speed at 500 while keeping the direction. A velocity of length 1000 is halved,
        // and anything at or below 500 is left alone.
        float limit = 500f;
        if (nextVelocity.length() > limit) {
            nextVelocity.normalize().mul(limit);
        }

        // The displacement for this call is velocity times elapsed. For example, 20 along x with
        // elapsed 0.05 gives a move of 1.0.
        Vector3f displacement = new Vector3f(nextVelocity).mul(elapsed);
        Vec3 desired = new Vec3(displacement.x, displacement.y, displacement.z);

        double desiredLen = desired.m_82553_();
        float h = PhysicsConstants.DRONE_HEIGHT;
        BlockHitResult bestRayHit = null;
        double bestRayScale = 1.0;

        // Tiny moves skip the ray test. The box sweep below still handles them.
        if (desiredLen > 0.001) {
            double px = player.m_20185_();
            double py = player.m_20186_();
            double pz = player.m_20189_();
            // The ray runs from half the drone height above the player's base, roughly the middle
            // of the drone box. It catches thin blocks that a fast box sweep could step over.
            Vec3 rayStart = new Vec3(px, py + h * 0.5, pz);
            Vec3 rayEnd = rayStart.m_82549_(desired);

            ClipContext clipCtx = new ClipContext(rayStart, rayEnd,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
            BlockHitResult hit = player.m_9236_().m_45547_(clipCtx);

            // Shortens the move so it stops 0.02 before the hit. For example, a hit 0.52 away on a
            // move of 1.0 gives a safeDist of 0.5 and a scale of 0.5. A hit closer than the margin
            // gives a scale of 0.
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                double hitDist = rayStart.m_82554_(hit.m_82450_());
                double margin = 0.02;
                double safeDist = Math.max(0, hitDist - margin);
                double scale = safeDist / desiredLen;
                if (scale < bestRayScale) {
                    bestRayScale = scale;
                    bestRayHit = hit;
                }
            }

            if (bestRayScale < 1.0) {
                desired = desired.m_82490_(bestRayScale);
            }
        }

        // A radius of 0.275 makes the drone box 0.55 wide on x and z. It stands on the player's y
        // and rises by DRONE_HEIGHT.
        float radius = 0.275f;
        float height = PhysicsConstants.DRONE_HEIGHT;
        AABB droneBox = new AABB(
                player.m_20185_() - radius, player.m_20186_(), player.m_20189_() - radius,
                player.m_20185_() + radius, player.m_20186_() + height, player.m_20189_() + radius
        );

        // clipped is the part of the (possibly ray-shortened) move that the box sweep allows. Each
        // axis it reduces marks a hit on that axis below.
        Vec3 clipped = collideBoundingBoxWithDroneSize(player, desired, droneBox);

        boolean canTriggerCollision = ticksSinceInit > COLLISION_GRACE_TICKS;

        // === Impulse-response collision resolution ===
        Vector3f resultVelocity = new Vector3f(nextVelocity);

        float collisionThreshold = 0.001f;
        // An axis counts as hit when the sweep cut more than 0.001 from it. Shortening by the ray
        // alone does not set these flags, because desired was already scaled.
        boolean hitX = Math.abs((float)(desired.f_82479_ - clipped.f_82479_)) > collisionThreshold;
        boolean hitY = Math.abs((float)(desired.f_82480_ - clipped.f_82480_)) > collisionThreshold;
        boolean hitZ = Math.abs((float)(desired.f_82481_ - clipped.f_82481_)) > collisionThreshold;
        boolean anyHit = hitX || hitY || hitZ;

        float speed = nextVelocity.length();

        // Reports the clamped speed, not only the normal component, so glancing scrapes report as
        // much as head-on hits.
        if (anyHit && onCollision != null && canTriggerCollision) {
            float impactSpeed = nextVelocity.length();
            onCollision.accept(impactSpeed);
        }

        // Entity checks run only above 3 and only when a block-collision listener is set, even
        // though they report through onEntityHit.
        if (onCollision != null && canTriggerCollision && speed > 3.0f) {
            checkEntityCollision(droneBox, speed);
        }

        if (anyHit) {
            boolean wallHit = hitX || hitZ;

            // === Contact normal ===
            float nx = 0, ny = 0, nz = 0;
            // The contact normal points along the travel direction on each blocked axis, so it
            // faces into the surface. Hitting a wall and the floor together gives about (0.707,
            // -0.707, 0) for +x and -y motion.
            if (hitX) nx = Math.signum(nextVelocity.x);
            if (hitY) ny = Math.signum(nextVelocity.y);
            if (hitZ) nz = Math.signum(nextVelocity.z);
            // The 0.001 guard covers the case where the blocked axis had zero velocity, where the
            // normal stays zero and no bounce or damping applies.
            float nLen = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (nLen > 0.001f) { nx /= nLen; ny /= nLen; nz /= nLen; }

            // === Decompose velocity ===
            float vDotN = resultVelocity.x * nx + resultVelocity.y * ny + resultVelocity.z * nz;

            // A positive vDotN means the drone is still moving into the surface. Velocity already
            // moving away is not reflected.
            if (vDotN > 0) {
                // === Restitution bounce ===
                float bounceCoeff = wallHit ? 0.3f : 0.2f;

                // Removes the inward part and adds back bounceCoeff of it outward. Moving into a
                // wall at 10 with a coefficient of 0.3 leaves -3 along the normal.
                resultVelocity.x -= (1f + bounceCoeff) * vDotN * nx;
                resultVelocity.y -= (1f + bounceCoeff) * vDotN * ny;
                resultVelocity.z -= (1f + bounceCoeff) * vDotN * nz;
            }

            // === Tangential friction ===
            float tangentialFriction = 0.85f;
            // Re-projects after the bounce so the tangential part is measured against the updated
            // velocity. Continuing the example, a tangential 4 becomes 3.4 and a normal -3 becomes
            // -1.5.
            float afterDotN = resultVelocity.x * nx + resultVelocity.y * ny + resultVelocity.z * nz;
            float tanX = resultVelocity.x - afterDotN * nx;
            float tanY = resultVelocity.y - afterDotN * ny;
            float tanZ = resultVelocity.z - afterDotN * nz;
            tanX *= tangentialFriction;
            tanY *= tangentialFriction;
            tanZ *= tangentialFriction;

            // === Normal velocity residual: damping ===
            // After bouncing, damp the remaining normal component to prevent
            // jitter, so the drone "hits and stops", not "hits and bounces wildly".
            float normalDamp = 0.5f;  // half of the remaining normal velocity survives
            afterDotN *= normalDamp;
            resultVelocity.x = tanX + afterDotN * nx;
            resultVelocity.y = tanY + afterDotN * ny;
            resultVelocity.z = tanZ + afterDotN * nz;

            // === Throttle cut ===
            // Only cut throttle on high-speed crashes, not normal bumps
            float cutThreshold = wallHit ? 8.0f : 10.0f;
            // Only armed motors get cut. Walls cut above 8 and floors or ceilings above 10, both
            // gated by the grace period like the spin kick.
            if (speed > cutThreshold && canTriggerCollision && isMotorsArmed()) {
                throttleCutTimer = THROTTLE_CUT_DURATION;
            }

            // === Random spin on crash ===
            if (speed > 8.0f && canTriggerCollision && isMotorsArmed()) {
                // Spin grows with the square of the speed above 8 and is full at 20. Speed 14
                // gives a normalized value of 0.5, a kickScale of 0.25 and up to ±187.5 per axis
                // before bias.
                if (core instanceof DefaultPhysicsCore dpc) {
                    float normalized = Math.min((speed - 8.0f) / 12.0f, 1.0f);
                    float kickScale = normalized * normalized;
                    float maxKick = 1500f;

                    float tanLen = (float) Math.sqrt(tanX * tanX + tanY * tanY + tanZ * tanZ);
                    float biasYaw = 0f, biasPitch = 0f;
                    // When sliding faster than 0.1 along the surface, the random pitch is shifted
                    // by up to 0.5 along the tangential z direction and yaw by up to 0.3 along x.
                    // This makes the tumble follow the slide.
                    if (tanLen > 0.1f) {
                        biasPitch = (tanZ / tanLen) * 0.5f;
                        biasYaw = (tanX / tanLen) * 0.3f;
                    }

                    float rYaw = ((float) Math.random() - 0.5f + biasYaw) * maxKick * kickScale;
                    float rPitch = ((float) Math.random() - 0.5f + biasPitch) * maxKick * kickScale;
                    float rRoll = ((float) Math.random() - 0.5f) * maxKick * kickScale;
                    dpc.applyRotationalKick(rYaw, rPitch, rRoll);
                }
            }

            // === Resolve position ===
            float pushOff = 0.03f;
            // Besides applying the clipped move, the drone is nudged 0.03 back against its travel
            // on the first blocked horizontal axis, with x taking precedence over z. This keeps
            // the box off the wall surface.
            if (hitX) {
                player.m_6034_(player.m_20185_() + clipped.f_82479_ - Math.signum(nextVelocity.x) * pushOff,
                        player.m_20186_() + clipped.f_82480_,
                        player.m_20189_() + clipped.f_82481_);
            } else if (hitZ) {
                player.m_6034_(player.m_20185_() + clipped.f_82479_,
                        player.m_20186_() + clipped.f_82480_,
                        player.m_20189_() + clipped.f_82481_ - Math.signum(nextVelocity.z) * pushOff);
            } else {
                player.m_6034_(player.m_20185_() + clipped.f_82479_,
                        player.m_20186_() + clipped.f_82480_,
                        player.m_20189_() + clipped.f_82481_);
            }
            player.m_146867_();
        } else {
            // With no hit, the full clipped move is applied as is.
            player.m_6034_(player.m_20185_() + clipped.f_82479_,
                    player.m_20186_() + clipped.f_82480_,
                    player.m_20189_() + clipped.f_82481_);
            player.m_146867_();
        }

        // Extra vertical damping on slow wall contact
        if ((hitX || hitZ) && speed < 3.0f) {
            // A slow scrape along a wall keeps only 40% of the vertical velocity. This check runs
            // after the general resolution above.
            float wallFriction = 0.4f;
            resultVelocity.y *= wallFriction;
        }

        // A blocked vertical axis on a downward or zero vertical move counts as ground. A ceiling
        // hit while rising does not.
        if (hitY && desired.f_82480_ <= 0) {
            groundContactThisTick = true;
            // Ground friction keeps 87% of horizontal speed per call, and values under 0.05 snap
            // to zero so the drone comes fully to rest instead of creeping.
            float groundFriction = 0.87f;
            resultVelocity.x *= groundFriction;
            resultVelocity.z *= groundFriction;
            if (Math.abs(resultVelocity.x) < 0.05f) resultVelocity.x = 0;
            if (Math.abs(resultVelocity.z) < 0.05f) resultVelocity.z = 0;
        }

        return resultVelocity;
    }

    /**
     * Returns the permitted part of movement for box swept by that movement. It merges the world's
     * block collision shapes with any reflected boxes inside the same expanded region.
     */
    private static Vec3 collideBoundingBoxWithDroneSize(Entity entity, Vec3 movement, AABB box) {
        List<VoxelShape> collisions = entity.m_9236_().m_183134_(entity, box.m_82369_(movement));
        // A null or empty result leaves the block collision list as it is.
        List<VoxelShape> ivBoxes = getIVCollisionBoxes(entity, box.m_82369_(movement));
        if (ivBoxes != null && !ivBoxes.isEmpty()) {
            List<VoxelShape> merged = new ArrayList<>(collisions);
            merged.addAll(ivBoxes);
            collisions = merged;
        }
        // A zero-length move is returned directly without running the collision solver.
        return movement.m_82556_() == 0.0D ? movement : Entity.m_198894_(entity, movement, box, entity.m_9236_(), collisions);
    }

    /**
     * Set by the first reflection failure of any kind. After that, every instance skips the extra
     * boxes for the rest of the run.
     */
    private static boolean ivCollisionReflectionFailed = false;

    @SuppressWarnings("unchecked")
    private static List<VoxelShape> getIVCollisionBoxes(Entity entity, AABB pCollisionBox) {
        if (ivCollisionReflectionFailed) return null;
        try {
            // The lookups run together, so either all handles get filled or an exception leaves
            // the failure flag set and stops further attempts.
            if (ivBuilderClass == null) {
                ivBuilderClass = Class.forName("mcinterface1201.BuilderEntityExisting");
                ivCollisionBoxesField = ivBuilderClass.getField("collisionBoxes");
                Class<?> wrapperClass = Class.forName("mcinterface1201.WrapperAABBCollective");
                ivGetBoxesMethod = wrapperClass.getMethod("getBoxes");
                Class<?> wrapperWorldClass = Class.forName("mcinterface1201.WrapperWorld");
                Class<?> boundingBoxClass = Class.forName("minecrafttransportsimulator.baseclasses.BoundingBox");
                ivConvertMethod = wrapperWorldClass.getMethod("convert", boundingBoxClass);
            }
            List<VoxelShape> result = null;
            // Only entities that are instances of the reflected builder class and lie within the
            // query box are examined.
            for (Entity e : entity.m_9236_().m_6249_(entity, pCollisionBox, ivBuilderClass::isInstance)) {
                Object collisionBoxes = ivCollisionBoxesField.get(e);
                if (collisionBoxes == null) continue;
                if (collisionBoxes instanceof net.minecraft.world.phys.AABB collective) {
                    if (!collective.m_82381_(pCollisionBox)) continue;
                }
                if (!((net.minecraft.world.phys.AABB) collisionBoxes).m_82381_(pCollisionBox)) continue;
                // Each inner box is converted through the static convert method and kept only when
                // it overlaps the query box.
                Collection<Object> boxes = (Collection<Object>) ivGetBoxesMethod.invoke(collisionBoxes);
                for (Object box : boxes) {
                    AABB converted = (AABB) ivConvertMethod.invoke(null, box);
                    if (converted.m_82381_(pCollisionBox)) {
                        // result is created lazily, so null is returned when nothing overlaps, not
                        // only on failure.
                        if (result == null) result = new ArrayList<>();
                        result.add(Shapes.m_83064_(converted));
                    }
                }
            }
            return result;
        } catch (ClassNotFoundException e) {
            // A missing class is expected when the optional classes are absent, so this path
            // disables the lookup without logging.
            ivCollisionReflectionFailed = true;
            return null;
        } catch (Exception e) {
            ivCollisionReflectionFailed = true;
            LogUtils.getLogger().warn("[FPV] Could not get IV collision boxes via reflection", e);
            return null;
        }
    }

    /**
     * Handles collisions with living, pickable, non-spectator entities that are not drones. It
     * bounces the core velocity, may cut the throttle or add spin, and notifies onEntityHit.
     */
    private void checkEntityCollision(AABB droneBox, float speed) {
        if (player == null || player.m_9236_() == null) return;

        // Velocity comes from the core, not from collideAndMove's reshaped result. It is converted
        // to Minecraft units so the search box covers one tick of travel ahead.
        Vector3f vel = core.getVelocity();
        Vec3 mcVel = PhysicsUnits.toMinecraftVelocity(vel);
        // The box is moved ahead by that travel and grown by 0.2 on every side to catch entities
        // just ahead of the drone.
        AABB searchBox = droneBox.m_82369_(mcVel).m_82400_(0.2);
        List<Entity> entities = player.m_9236_().m_6249_(player, searchBox,
                e -> e.m_6084_() && e != player && !(e instanceof DroneEntity) && !e.m_5833_() && e.m_6087_());

        if (entities.isEmpty()) return;

        // Only the first entity found shapes the bounce, but every entity found is reported to the
        // callback below.
        Entity hit = entities.get(0);

        // The normal runs from a point 0.14 above the player's base toward the middle of the
        // entity's height.
        double dx = hit.m_20185_() - player.m_20185_();
        double dy = hit.m_20186_() + hit.m_20206_() * 0.5 - (player.m_20186_() + 0.14f);
        double dz = hit.m_20189_() - player.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Stops a division by zero when the two points coincide. The normal then becomes the raw
        // offset.
        if (dist < 0.001) dist = 1.0;
        float nx = (float)(dx / dist);
        float ny = (float)(dy / dist);
        float nz = (float)(dz / dist);

        float vDotN = vel.x * nx + vel.y * ny + vel.z * nz;
        // Uses the same reflect-with-restitution step as block hits. The whole velocity is then
        // cut to 60%, so an approach of 10 ends up as -3 × 0.6 = -1.8 along the normal, and the
        // result is written back to the core.
        if (vDotN > 0) {
            float bounceCoeff = 0.3f;
            vel.x -= (1f + bounceCoeff) * vDotN * nx;
            vel.y -= (1f + bounceCoeff) * vDotN * ny;
            vel.z -= (1f + bounceCoeff) * vDotN * nz;
            vel.mul(0.6f);
            core.setVelocity(vel);
        }

        // Entity hits have lower thresholds than block hits. The cut happens above 8, and spin
        // starts at 5 and is full at 17, so speed 11 gives a kickScale of 0.25 and up to ±150 per
        // axis.
        if (speed > 8.0f && isMotorsArmed()) {
            throttleCutTimer = THROTTLE_CUT_DURATION;
        }
        if (speed > 5.0f && isMotorsArmed()) {
            if (core instanceof DefaultPhysicsCore dpc) {
                float normalized = Math.min((speed - 5.0f) / 12.0f, 1.0f);
                float kickScale = normalized * normalized;
                float maxKick = 1200f;
                dpc.applyRotationalKick(
                        ((float) Math.random() - 0.5f) * maxKick * kickScale,
                        ((float) Math.random() - 0.5f) * maxKick * kickScale,
                        ((float) Math.random() - 0.5f) * maxKick * kickScale
                );
            }
        }

        // The 10-tick cooldown starts once for all entities in this batch. Each entity then gets
        // one callback with the same velocity and position.
        if (onEntityHit != null && speed >= 5.0f && entityHitCooldown <= 0) {
            entityHitCooldown = ENTITY_HIT_COOLDOWN_TICKS;
            // Read again after the bounce, so callbacks get the velocity as the core returns it
            // after setVelocity.
            Vector3f hitVel = core.getVelocity();
            double droneX = player.m_20185_();
            double droneY = player.m_20186_();
            double droneZ = player.m_20189_();
            for (Entity entity : entities) {
                onEntityHit.onHit(entity.m_20148_(), speed,
                        hitVel.x, hitVel.y, hitVel.z,
                        droneX, droneY, droneZ);
            }
        }
    }

    /**
     * Resetting ticksSinceInit restarts the collision grace window for a newly taken-over drone.
     */
    public void initFromDrone(DroneEntity drone) {
        ticksSinceInit = 0;

        float yaw = drone.m_146908_();
        float pitch = drone.m_146909_();
        float roll = drone.getDroneRoll();

        // initFromAngles zeroes the velocity, so the drone's own velocity has to be applied after
        // it, or it would be lost.
        initFromAngles(yaw, pitch, roll);

        Vec3 vel = drone.m_20184_();
        core.setVelocity(PhysicsUnits.toPhysicsVelocity(vel));
    }

    /**
     * Builds the drone's look, up and left axes from Minecraft angles in degrees, and also stops
     * the drone.
     */
    private void initFromAngles(float yaw, float pitch, float roll) {
        // Yaw is negated before building the rotation, while pitch and roll are used as given, to
        // match the rotation direction that rotationYXZ expects.
        float yawRad = (float) Math.toRadians(-yaw);
        float pitchRad = (float) Math.toRadians(pitch);
        float rollRad = (float) Math.toRadians(roll);

        org.joml.Quaternionf rot = new org.joml.Quaternionf();
        rot.rotationYXZ(yawRad, pitchRad, rollRad);

        // Look is the rotated +Z axis and up is the rotated +Y axis. Left is up × look,
        // normalized, so the three axes form a right-angled set.
        Vector3f look = rot.transform(new Vector3f(0, 0, 1));
        Vector3f up = rot.transform(new Vector3f(0, 1, 0));
        Vector3f left = new Vector3f();
        up.cross(look, left);
        left.normalize();

        core.setDroneLook(look);
        core.setDroneUp(up);
        core.setDroneLeft(left);
        core.setVelocity(new Vector3f(0, 0, 0));
    }

    /**
     * Same basis construction as initFromAngles, but it keeps the current velocity. It suits
     * re-aligning orientation during flight.
     */
    public void syncBasisFromAngles(float yaw, float pitch, float roll) {
        float yawRad = (float) Math.toRadians(-yaw);
        float pitchRad = (float) Math.toRadians(pitch);
        float rollRad = (float) Math.toRadians(roll);

        org.joml.Quaternionf rot = new org.joml.Quaternionf();
        rot.rotationYXZ(yawRad, pitchRad, rollRad);

        Vector3f look = rot.transform(new Vector3f(0, 0, 1));
        Vector3f up = rot.transform(new Vector3f(0, 1, 0));
        Vector3f left = new Vector3f();
        up.cross(look, left);
        left.normalize();

        core.setDroneLook(look);
        core.setDroneUp(up);
        core.setDroneLeft(left);
    }

    public Vector3f getVelocity() {
        return core.getVelocity();
    }

    /**
     * Copies the core components as they are, with no PhysicsUnits conversion, unlike the entity
     * check.
     */
    public Vec3 getVelocityVec3() {
        Vector3f v = core.getVelocity();
        return new Vec3(v.x, v.y, v.z);
    }

    /**
     * Narrows each component to float and passes it to the core without unit conversion.
     */
    public void setVelocity(Vec3 velocity) {
        core.setVelocity(new Vector3f((float) velocity.f_82479_, (float) velocity.f_82480_, (float) velocity.f_82481_));
    }

    public Vector3f getDroneLook() { return core.getDroneLook(); }
    public Vector3f getDroneUp() { return core.getDroneUp(); }
    public Vector3f getDroneLeft() { return core.getDroneLeft(); }

    /**
     * A new vector is returned each time, so callers may change it freely.
     */
    public static Vector3f getGravity() {
        return new Vector3f(0, -PhysicsConstants.GRAVITY, 0);
    }

    /**
     * Each tuning setter stores the value so the field matches the core, and forwards it only when
     * the core is a DefaultPhysicsCore.
     */
    public void setMass(float mass) {
        this.mass = mass;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setMass(mass);
    }
    public void setMotorKv(float motorKv) {
        this.motorKv = motorKv;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setMotorKv(motorKv);
    }
    public void setBatteryCells(int batteryCells) {
        this.batteryCells = batteryCells;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setBatteryCells(batteryCells);
    }
    public void setPropDiameter(float propDiameter) {
        this.propDiameter = propDiameter;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setPropDiameter(propDiameter);
    }
    public void setPropPitch(float propPitch) {
        this.propPitch = propPitch;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setPropPitch(propPitch);
    }
    public void setDragCoefficient(float dragCoefficient) {
        this.dragCoefficient = dragCoefficient;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setDragCoefficient(dragCoefficient);
    }
    public void setFlightMode3d(boolean mode) {
        this.flightMode3d = mode;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setFlightMode3d(mode);
    }
    public void setThrustMultiplier(float mult) {
        this.thrustMultiplier = mult;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setThrustMultiplier(mult);
    }

    /**
     * Rate settings are per channel and are not stored here, so they go only to a
     * DefaultPhysicsCore.
     */
    public void setRcRate(int ch, float v) {
        if (core instanceof DefaultPhysicsCore dpc) dpc.setRcRate(ch, v);
    }
    public void setSuperRate(int ch, float v) {
        if (core instanceof DefaultPhysicsCore dpc) dpc.setSuperRate(ch, v);
    }
    public void setExpo(int ch, float v) {
        if (core instanceof DefaultPhysicsCore dpc) dpc.setExpo(ch, v);
    }
    /**
     * Any other core type reports disarmed, which also disables throttle cuts and crash spin in
     * the collision code.
     */
    public boolean isMotorsArmed() {
        return core instanceof DefaultPhysicsCore dpc ? dpc.isMotorsArmed() : false;
    }
    public void setMotorsArmed(boolean armed) {
        // Arming changes are ignored while the drone is falling, so falling has to be cleared
        // first.
        if (isFalling()) return;
        if (core instanceof DefaultPhysicsCore dpc) dpc.setMotorsArmed(armed);
    }

    /** Set falling state. */
    public void setFalling(boolean falling) {
        // Does nothing unless the core is a DefaultPhysicsCore. isFalling then reports false and
        // setMotorsArmed is never blocked.
        if (core instanceof DefaultPhysicsCore dpc) dpc.setFalling(falling);
    }

    /** Check if drone is in falling state. */
    public boolean isFalling() {
        return core instanceof DefaultPhysicsCore dpc ? dpc.isFalling() : false;
    }

    /** Set falling-mode thrust and drag multipliers. */
    public void setFallingParams(float thrustFactor, float dragMultiplier) {
        if (core instanceof DefaultPhysicsCore dpc) dpc.setFallingParams(thrustFactor, dragMultiplier);
    }

    /**
     * Impulses and angular changes are passed only to a DefaultPhysicsCore. With any other core
     * they are silently dropped.
     */
    public void applyImpulse(Vector3f impulse) {
        if (core instanceof DefaultPhysicsCore dpc) dpc.applyImpulse(impulse);
    }
    public void setAngularVelocity(float yawRate, float pitchRate, float rollRate) {
        if (core instanceof DefaultPhysicsCore dpc) dpc.setAngularVelocity(yawRate, pitchRate, rollRate);
    }
    public void applyRotationalKick(float yaw, float pitch, float roll) {
        if (core instanceof DefaultPhysicsCore dpc) dpc.applyRotationalKick(yaw, pitch, roll);
    }

    /**
     * Plain accessors for the caller's look and mouse tracking. clearMouseDelta sets both deltas
     * back to zero.
     */
    public float getLastPlayerYaw() { return lastPlayerYaw; }
    public void setLastPlayerYaw(float yaw) { this.lastPlayerYaw = yaw; }
    public float getLastPlayerPitch() { return lastPlayerPitch; }
    public void setLastPlayerPitch(float pitch) { this.lastPlayerPitch = pitch; }
    public float getMouseDeltaYaw() { return mouseDeltaYaw; }
    public void setMouseDeltaYaw(float delta) { this.mouseDeltaYaw = delta; }
    public float getMouseDeltaPitch() { return mouseDeltaPitch; }
    public void setMouseDeltaPitch(float delta) { this.mouseDeltaPitch = delta; }
    public void clearMouseDelta() { this.mouseDeltaYaw = 0; this.mouseDeltaPitch = 0; }
}
