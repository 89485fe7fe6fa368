/*
 * Client-side controller that moves the local player between normal play and flying a drone
 * through linked goggles, and steps that drone's flight physics on every rendered frame.
 * onPlayerTick compares the head slot with the previous tick to decide when to enter, switch or
 * leave FPV. Entering saves the pilot body's position and rotation, moves the player onto the
 * drone and tells the server; leaving restores them and releases any forced chunk. onRenderTick
 * reads the controller and advances the PhysicsState, and syncDronePosition copies the result onto
 * the drone entity and sends it to the server every third call. All of this shares static maps
 * keyed by player or drone UUID plus a few static scalars, which clearClientState wipes on logout
 * or when the player changes.
 */
package com.meltanor;

import com.meltanor.client.BatteryData;
import com.meltanor.client.BatteryManager;
import com.meltanor.client.ControllerReader;
import com.meltanor.client.DroneConfig;
import com.meltanor.client.DroneSoundInstance;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.client.SignalManager;
import com.meltanor.client.Transforms;
import com.meltanor.client.audio.DroneEngineAudioEngine;
import com.meltanor.client.audio.ExplosionAudioEngine;
import com.meltanor.client.model.DroneGeoModel;
import com.meltanor.client.osd.BootStateManager;
import com.meltanor.client.thermal.ThermalRenderHook;
import com.meltanor.client.thermal.ThermalState;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.FallType;
import com.meltanor.entity.IVDamageHelper;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.network.BatterySyncPacket;
import com.meltanor.network.DroneEntityHitPacket;
import com.meltanor.network.DroneExplodePacket;
import com.meltanor.network.DroneSignalLostPacket;
import com.meltanor.network.DroneSyncPacket;
import com.meltanor.network.EnterFpvPacket;
import com.meltanor.network.ExitFpvPacket;
import com.meltanor.network.ForceChunkPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.network.RemoveGogglesPacket;
import com.meltanor.network.RequestDronePositionPacket;
import com.meltanor.network.SaveDronePositionPacket;
import com.meltanor.network.SwitchDronePacket;
import com.meltanor.physics.PhysicsConstants;
import com.meltanor.physics.PhysicsState;
import com.meltanor.physics.PhysicsUnits;
import com.meltanor.registry.ModEntities;
import com.meltanor.render.LowResRenderer;
import com.meltanor.render.PilotBodyRenderer;
import com.meltanor.video.FrozenFrameManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Client-only event handler and state manager for FPV mod.
 * 
 * <p>All shared state is held in ConcurrentHashMaps.
 */
public class FPVClientMod {

    // Physics state per player (UUID)
    private static final Map<UUID, PhysicsState> physicsStates = new ConcurrentHashMap<>();
    // Track which player is controlling which drone
    private static final Map<UUID, UUID> playerToActiveDrone = new ConcurrentHashMap<>();
    // Track last known drone position
    private static final Map<UUID, Vec3> lastKnownDronePositions = new ConcurrentHashMap<>();
    // Track which drones we're waiting for position response
    private static final Map<UUID, Boolean> pendingPositionRequests = new ConcurrentHashMap<>();
    // Client-side arm states for all entities
    private static final Map<UUID, Boolean> entityArmStates = new ConcurrentHashMap<>();

    // Track player's goggle state to detect equip/unequip
    private static final Map<UUID, Boolean> wasWearingGogglesMap = new ConcurrentHashMap<>();
    // Track which drone ID is linked to player's goggles
    private static final Map<UUID, UUID> lastLinkedDroneIdMap = new ConcurrentHashMap<>();
    // Track chunks we're forcing for FPV mode
    private static final Map<UUID, int[]> forcedDroneChunks = new ConcurrentHashMap<>();
    // Track pending goggle removal requests
    private static final Map<UUID, Boolean> shouldRemoveGogglesMap = new ConcurrentHashMap<>();
    // Track which players have "pilot body" mode (can fly drone remotely)
    private static final Map<UUID, Boolean> hasPilotBodyMap = new ConcurrentHashMap<>();
    // Track where each pilot's body is restored when leaving goggles mode
    private static final Map<UUID, Vec3> pilotBodyPositionMap = new ConcurrentHashMap<>();
    // Track player's body rotation when entering pilot mode
    private static final Map<UUID, float[]> pilotBodyRotationMap = new ConcurrentHashMap<>();
    // Track battery INSERTION state (client-side only) - used to detect insert/remove transitions
    private static final Map<UUID, Boolean> lastDroneBatteryStateMap = new ConcurrentHashMap<>();
    // Grace period tick counter: starts when the battery is removed; no entry = no grace period
    private static final Map<UUID, Integer> batteryRemovedTickMap = new ConcurrentHashMap<>();
    // Grace period in ticks (2 seconds = 40 ticks at 20 TPS)
    private static final int BATTERY_GRACE_TICKS = 40;
    // Track the last known rotation (yaw, pitch, roll) of each drone
    private static final Map<UUID, float[]> lastKnownDroneRotations = new ConcurrentHashMap<>();

    // Timing
    private static long lastPhysicsTime = System.currentTimeMillis();
    /**
     * Counts calls to syncDronePosition; only every third count sends a DroneSyncPacket, and
     * clearClientState sets it back to 0.
     */
    private static int syncCounter = 0;
    /**
     * UUID of the player seen in the previous onPlayerTick. A different UUID means the local
     * player changed and all client state is wiped; null, as left by clearClientState, triggers no
     * wipe.
     */
    private static UUID lastKnownClientPlayer = null;

    // Thermal state auto-management
    private static boolean thermalAutoEnabled = false;

    // Previous key states for camera angle adjustment
    private static boolean prevPageUpDown = false;
    /**
     * Both previous-key flags are written only while the player is in FPV, so outside FPV they
     * keep the last values seen there. Comparing against them makes a held key change the camera
     * angle once per press, not once per frame.
     */
    private static boolean prevPageDownDown = false;

    // --- Setup ---

    public void onClientSetup(FMLClientSetupEvent event) {
        // The body runs through enqueueWork, not directly in the event. ControllerReader.init
        // receives the window handle fetched here, and both audio engines go through initIfNeeded.
        event.enqueueWork(() -> {
            long window = Minecraft.m_91087_().m_91268_().m_85439_();
            ControllerReader.getInstance().init(window);

            LowResRenderer.getInstance().init();
            ExplosionAudioEngine.get().initIfNeeded();
            DroneEngineAudioEngine.get().initIfNeeded();

            // Pre-load Minecraft language for font switching
            FpvConfig.setMinecraftLanguage(Minecraft.m_91087_().m_91102_().m_264236_());
        });
    }

    public void onRegisterShaders(RegisterShadersEvent event) {
        ThermalRenderHook.registerShaders(event);
    }

    public void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Drones get a GeckoLib GeoEntityRenderer built around a new DroneGeoModel for each
        // renderer context; pilot bodies use PilotBodyRenderer's constructor directly.
        event.registerEntityRenderer(ModEntities.DRONE.get(), context -> new GeoEntityRenderer<>(context, new DroneGeoModel()));
        event.registerEntityRenderer(ModEntities.PILOT_BODY.get(), PilotBodyRenderer::new);
    }

    public static void clearClientState() {
        // Empties every static map and resets the shared singletons so nothing from the previous
        // session or player carries over; it runs on logout and from onPlayerTick when the player
        // UUID changes.
        entityArmStates.clear();
        physicsStates.clear();
        playerToActiveDrone.clear();
        lastKnownDronePositions.clear();
        pendingPositionRequests.clear();
        wasWearingGogglesMap.clear();
        lastLinkedDroneIdMap.clear();
        forcedDroneChunks.clear();
        hasPilotBodyMap.clear();
        pilotBodyPositionMap.clear();
        pilotBodyRotationMap.clear();
        shouldRemoveGogglesMap.clear();
        lastDroneBatteryStateMap.clear();
        batteryRemovedTickMap.clear();
        lastKnownDroneRotations.clear();
        FpvStatusChecker.clearAll();
        SignalManager.getInstance().reset();
        BatteryManager.getInstance().fullReset();

        LowResRenderer.getInstance().setEnabled(false);

        // Disable thermal if auto-enabled
        if (thermalAutoEnabled) {
            ThermalState thermal = ThermalState.getInstance();
            if (thermal.isActive()) {
                thermal.toggle();
            }
            thermalAutoEnabled = false;
        }

        // Restarting the timestamp keeps the first physics step after a reset from measuring the
        // whole idle gap.
        lastPhysicsTime = System.currentTimeMillis();
        syncCounter = 0;
        lastKnownClientPlayer = null;
    }

    // --- Arm State ---

    public static boolean isArmed(UUID playerId) {
        // A player with no entry counts as disarmed because the default is false.
        return entityArmStates.getOrDefault(playerId, false);
    }

    public static void setArmed(UUID playerId, boolean armed) {
        // The map entry is written for any UUID, including other players'. Only for the local
        // player does the Player overload run as well; it writes the same value again and adds the
        // sound and physics side effects.
        entityArmStates.put(playerId, armed);
        
        // Apply the full arm handling if this is the local player
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
            setArmed(mc.f_91074_, armed);
        }
    }

    public static void setArmed(Player player, boolean armed) {
        UUID playerId = player.m_20148_();
        entityArmStates.put(playerId, armed);
        
        if (armed) {
            // Resetting the timestamp on arm makes the first armed step measure from now instead
            // of from whenever physics last ran.
            lastPhysicsTime = System.currentTimeMillis();

            // Start engine sound only for the local player
            if (player.m_9236_().f_46443_) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
                    // A new DroneSoundInstance is queued on every arm of the local player; the
                    // f_46443_ check on the level limits this to the client side.
                    mc.m_91106_().m_120367_(new DroneSoundInstance(mc.f_91074_));
                }
            }
        } else {
            // On disarm the physics state is dropped only when no drone is mapped to the player.
            // While one is mapped the state is kept, so the disarmed path in onRenderTick can keep
            // stepping it and the drone can still fall or land.
            if (!playerToActiveDrone.containsKey(playerId)) {
                physicsStates.remove(playerId);
            }
        }
    }

    // --- Getters ---

    public static Optional<UUID> getActiveDroneId(UUID playerId) {
        return Optional.ofNullable(playerToActiveDrone.get(playerId));
    }

    public static Optional<DroneEntity> getActiveDrone(UUID playerId) {
        // Resolves the mapped drone id to an entity by a linear scan of every entity from
        // m_104735_ in the client level. A drone the client has not loaded gives empty even though
        // getActiveDroneId still returns its id; the armed render path runs this scan several
        // times per frame.
        UUID droneId = playerToActiveDrone.get(playerId);
        if (droneId == null) return Optional.empty();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return Optional.empty();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof DroneEntity drone && drone.m_20148_().equals(droneId)) {
                return Optional.of(drone);
            }
        }
        return Optional.empty();
    }

    public static PhysicsState getPhysicsState(UUID playerId) {
        // Returns null, not a fresh state, when no physics exists; the render paths use that null
        // to decide whether to build physics.
        return physicsStates.get(playerId);
    }

    public static PhysicsState getOrCreatePhysicsState(UUID playerId, Player player) {
        // computeIfAbsent ties creation and callback wiring together, so each stored state gets
        // its callbacks exactly once. The callbacks capture this playerId and this state object;
        // when the entry is removed and later recreated, the new state gets new callbacks. The
        // player argument is used only when a new state is built.
        return physicsStates.computeIfAbsent(playerId, k -> {
            PhysicsState state = new PhysicsState(player);
            setupKamikazeCallback(playerId, state);
            setupEntityHitCallback(playerId, state);
            return state;
        });
    }

    public static void markShouldRemoveGoggles(UUID playerId) {
        // Only sets a flag; the goggles are taken off by handleGogglesEquipState on the next local
        // player tick, which checks this flag before anything else.
        shouldRemoveGogglesMap.put(playerId, true);
    }

    public static boolean hasActiveDrone(UUID playerId) {
        return playerToActiveDrone.containsKey(playerId);
    }

    public static boolean isActiveDrone(UUID droneId) {
        // Scans all values, so it is true when any player, not only the local one, has this drone
        // mapped.
        return playerToActiveDrone.containsValue(droneId);
    }

    @Nullable
    public static Vec3 getPilotBodyPosition(UUID playerId) {
        // Null when the player is not in goggles mode, and also after enterFPVMode, which records
        // no body position.
        return pilotBodyPositionMap.get(playerId);
    }

    @Nullable
    public static float[] getLastKnownDroneRotation(UUID droneId) {
        // The array holds yaw, pitch and roll in that order, as written by finalizeDroneState and
        // syncDronePosition. The cached array itself is returned, so writing to it changes the
        // cached value.
        return lastKnownDroneRotations.get(droneId);
    }

    // --- FPV Mode Management ---

    public static void enterFPVMode(Player player, DroneEntity drone) {
        UUID playerId = player.m_20148_();
        UUID droneId = drone.m_20148_();

        // The drone is mapped to the player before physics is created, so the collision callbacks
        // and the armed render path can resolve it through getActiveDrone.
        playerToActiveDrone.put(playerId, droneId);
        drone.setOwner(playerId);
        drone.setBeingControlled(true);

        PhysicsState physics = getOrCreatePhysicsState(playerId, player);
        applyDroneConfig(drone, physics);
        physics.initFromDrone(drone);

        BatteryManager.getInstance().initFromDrone(drone);

        // Reset signal manager, using the pilot body position as origin (if available)
        Vec3 pilotPos = pilotBodyPositionMap.get(playerId);
        SignalManager.getInstance().reset();
        // The signal origin is the saved pilot body position when goggles mode recorded one,
        // otherwise the player's current position.
        SignalManager.getInstance().setOrigin(pilotPos != null ? pilotPos : player.m_20182_());

        // Auto-enable thermal if drone has thermal camera
        if (drone.isThermal()) {
            ThermalState thermal = ThermalState.getInstance();
            if (!thermal.isActive()) {
                thermal.toggle();
            }
            // The flag records that the thermal view is to be switched off on exit. It is set even
            // when thermal was already active, so leaving turns it off in that case too.
            thermalAutoEnabled = true;
        }

        // Arming also resets lastPhysicsTime and starts the engine sound for the local player.
        // m_6210_ is then called on the local player after the drone mapping exists, which is what
        // onEntitySize checks.
        setArmed(player, true);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
            mc.f_91074_.m_6210_();
        }
    }

    private static void applyDroneConfig(DroneEntity drone, PhysicsState physics) {
        // Copies the drone's configuration into the physics state: per-channel rates, mass, motor
        // and propeller data, drag, thrust multiplier, 3D mode and the battery cell count.
        DroneConfig config = drone.getConfig();
        BatteryData battery = drone.getBattery();

        // Channels 0 to 3 are copied one by one, so both DroneConfig and PhysicsState must accept
        // indices up to 3.
        for (int ch = 0; ch < 4; ch++) {
            physics.setRcRate(ch, config.getRcRate(ch));
            physics.setSuperRate(ch, config.getSuperRate(ch));
            physics.setExpo(ch, config.getExpo(ch));
        }

        // The total weight is divided by 1000 before setMass; for example 650 becomes 0.65.
        float totalWeightKg = drone.getTotalWeight() / 1000.0f;
        physics.setMass(totalWeightKg);
        physics.setMotorKv(config.getMotorKv());
        // Propeller sizes are multiplied by 0.0254, the inch-to-metre factor: a diameter of 5
        // becomes 0.127 and a pitch of 4.3 becomes about 0.109.
        physics.setPropDiameter(config.getPropDiameter() * 0.0254f);
        physics.setPropPitch(config.getPropPitch() * 0.0254f);
        physics.setDragCoefficient(config.getDragCoefficient());
        physics.setThrustMultiplier(config.getThrustMultiplier());
        physics.setFlightMode3d(config.isFlightMode3d());
        physics.setBatteryCells(battery.getCells());
    }

    public static void finalizeDroneState(Player player) {
        // Writes the end of a flight back to the drone. The player's coordinates stand for the
        // drone's, because syncDronePosition places the drone at the player's coordinates every
        // frame. Orientation and velocity come from physics when a state exists, and are all zero
        // otherwise. The entity is updated only if it is loaded, but both packets go to the server
        // whenever a drone is mapped and the level passes the f_46443_ check.
        UUID playerId = player.m_20148_();
        UUID droneId = playerToActiveDrone.get(playerId);

        // A destroyed drone keeps its status entry so its no-signal state persists; only live
        // drones have their status cleared.
        if (droneId != null && !FpvStatusChecker.isDroneDestroyed(droneId)) {
            FpvStatusChecker.clearDroneState(droneId);
        }

        double droneX = player.m_20185_();
        double droneY = player.m_20186_();
        double droneZ = player.m_20189_();
        float yaw = 0, pitch = 0, roll = 0;
        double vx = 0, vy = 0, vz = 0;

        PhysicsState physics = getPhysicsState(playerId);
        if (physics != null) {
            Vector3f look = physics.getDroneLook();
            Vector3f up = physics.getDroneUp();
            // Euler angles are recomputed from the look and up vectors in the order yaw, pitch,
            // roll, and cached so getLastKnownDroneRotation returns them after the flight ends.
            float[] angles = Transforms.getWorldEulerAngles(look, up);
            yaw = angles[0];
            pitch = angles[1];
            roll = angles[2];
            if (droneId != null) {
                lastKnownDroneRotations.put(droneId, new float[]{yaw, pitch, roll});
            }
            
            Vector3f vel = physics.getVelocity();
            Vec3 mcVel = PhysicsUnits.toMinecraftVelocity(vel);
            vx = mcVel.f_82479_;
            vy = mcVel.f_82480_;
            vz = mcVel.f_82481_;
        }

        // Final copies are needed because the lambda below can capture only effectively final
        // locals.
        final float finalYaw = yaw;
        final float finalPitch = pitch;
        final float finalRoll = roll;
        final double finalVx = vx;
        final double finalVy = vy;
        final double finalVz = vz;

        if (droneId != null && player.m_9236_().f_46443_) {
            Optional<DroneEntity> droneOpt = findDroneById(player, droneId);
            droneOpt.ifPresent(drone -> {
                drone.m_6034_(droneX, droneY, droneZ);
                drone.m_146867_();
                drone.m_146922_(finalYaw);
                drone.m_146926_(finalPitch);
                drone.setDroneRoll(finalRoll);
                drone.m_5618_(finalYaw);
                drone.f_20884_ = finalYaw;
                drone.m_20334_(finalVx, finalVy, finalVz);
                drone.setInFpv(false);
                drone.setBeingControlled(false);
            });

            // The last two arguments are false here, whereas syncDronePosition passes true and the
            // motor state during flight.
            ModNetwork.CHANNEL.sendToServer(new DroneSyncPacket(droneId, droneX, droneY, droneZ,
                finalYaw, finalPitch, finalRoll, finalVx, finalVy, finalVz, false, false));

            // Reports the capacity BatteryManager counted as used for this drone, so the server
            // receives the flight's consumption.
            float clientUsedMah = BatteryManager.getInstance().getUsedMahFloat();
            ModNetwork.CHANNEL.sendToServer(new BatterySyncPacket(droneId, clientUsedMah));
        }

        // Disarming comes last. Callers such as exitGogglesMode and switchDrone still have the
        // drone mapped at this point, so setArmed keeps the physics state, and they remove or
        // replace it themselves afterwards.
        setArmed(player, false);
    }

    // --- Destruction Handling ---

    public static void onDroneDestroyed(UUID droneId) {
        // The destroyed mark makes repeat calls for the same drone do nothing, so the effects
        // apply once. For each player flying this drone, the local player is disarmed, the signal
        // is forced off, and a stored frozen frame is shown. The player stays mapped to the drone,
        // so the view remains in no-signal mode until the goggles come off.
        if (FpvStatusChecker.isDroneDestroyed(droneId)) return;
        FpvStatusChecker.markDroneDestroyed(droneId);
        lastKnownDronePositions.remove(droneId);
        
        // Signal loss effects if we are currently controlling THIS drone
        playerToActiveDrone.forEach((playerId, activeDroneId) -> {
            if (activeDroneId.equals(droneId)) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
                    setArmed(mc.f_91074_, false);
                }
                
                SignalManager.getInstance().forceNoSignal();
                if (FrozenFrameManager.getInstance().hasFrozenFrame(droneId)) {
                    LowResRenderer.getInstance().setEnabled(true);
                    LowResRenderer.getInstance().setFrozenFrameMode(true);
                    LowResRenderer.getInstance().setFrozenFrameDroneId(droneId);
                }
            }
        });
    }

    public static void onSignalLossDestroyed(UUID droneId) {
        // Same as onDroneDestroyed except that no player is disarmed, so the physics that
        // applyFailsafe has set falling keeps running on the armed path.
        if (FpvStatusChecker.isDroneDestroyed(droneId)) return;
        FpvStatusChecker.markDroneDestroyed(droneId);
        lastKnownDronePositions.remove(droneId);
        
        // If we are controlling THIS drone lost due to signal, apply game effects
        playerToActiveDrone.forEach((playerId, activeDroneId) -> {
            if (activeDroneId.equals(droneId)) {
                SignalManager.getInstance().forceNoSignal();
                if (FrozenFrameManager.getInstance().hasFrozenFrame(droneId)) {
                    LowResRenderer.getInstance().setEnabled(true);
                    LowResRenderer.getInstance().setFrozenFrameMode(true);
                    LowResRenderer.getInstance().setFrozenFrameDroneId(droneId);
                }
            }
        });
    }

    // --- Callback Setup ---

    private static void setupKamikazeCallback(UUID playerId, PhysicsState physics) {
        physics.setOnCollision(impactSpeed -> {
            // Collisions while the drone is already falling are ignored, and impacts under 2.0
            // send nothing. Power and fragment count are read from FpvConfig at collision time, so
            // config changes apply to the next hit.
            if (physics.isFalling()) return;
            getActiveDrone(playerId).ifPresent(drone -> {
                // Only drones carrying an RPG explode on a hard enough collision
                if (!drone.hasRpg()) return;
                if (impactSpeed < 2.0f) return;
                float power = FpvConfig.getKamikazeExplosionPower();
                int fragments = FpvConfig.getShrapnelCount();
                ModNetwork.CHANNEL.sendToServer(new DroneExplodePacket(drone.m_20148_(), power, fragments));
            });
        });
    }

    private static void setupEntityHitCallback(UUID playerId, PhysicsState physics) {
        physics.setOnEntityHit((targetId, speed, velX, velY, velZ, posX, posY, posZ) -> {
            // Entity hits have three outcomes. Hits while falling are ignored. A drone without an
            // RPG, or one hitting at under 2.0, sends a plain DroneEntityHitPacket. Otherwise the
            // hit becomes an explosion. For example, an RPG drone at speed 1.5 is only reported,
            // while at 3.0 it explodes.
            if (physics.isFalling()) return;
            getActiveDrone(playerId).ifPresent(drone -> {
                if (!drone.hasRpg() || speed < 2.0f) {
                    // No explosion: report the entity hit to the server
                    ModNetwork.CHANNEL.sendToServer(
                        new DroneEntityHitPacket(drone.m_20148_(), targetId, speed, velX, velY, velZ, posX, posY, posZ));
                } else {
                    float power = FpvConfig.getKamikazeExplosionPower();
                    int fragments = FpvConfig.getShrapnelCount();

                    // Determine if we hit an IV vehicle for damage
                    Minecraft mc = Minecraft.m_91087_();
                    UUID vehicleHitId = null;
                    if (mc.f_91073_ != null && targetId != null) {
                        // The target is searched among entities inside
                        // drone.m_20191_().m_82400_(4.0), matched by UUID. If it is not found
                        // there, or IVDamageHelper does not recognise it, vehicleHitId stays null
                        // and the explosion is sent without a vehicle.
                        Entity hitEntity = mc.f_91073_.m_6443_(
                            Entity.class,
                            drone.m_20191_().m_82400_(4.0),
                            e -> e.m_20148_().equals(targetId)
                        ).stream().findFirst().orElse(null);
                        if (hitEntity != null && IVDamageHelper.isIVEntity(hitEntity)) {
                            vehicleHitId = targetId;
                        }
                    }

                    ModNetwork.CHANNEL.sendToServer(
                        new DroneExplodePacket(drone.m_20148_(), power, fragments, vehicleHitId));
                }
            });
        });
    }

    // --- Goggles Logic ---

    private void handleGogglesEquipState(Player player) {
        // Runs once per local player tick and compares the head slot with wasWearingGogglesMap to
        // find changes. The order matters: a queued removal wins over everything, then unlinked
        // goggles are rejected, then the put-on, take-off and still-worn cases follow. Every path
        // ends with wasWearingGogglesMap updated, so each change is acted on once.
        UUID playerId = player.m_20148_();
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        boolean wearingGoggles = helmet.m_41720_() instanceof FpvGogglesItem;
        // Only goggles can supply a link; any other helmet gives empty.
        Optional<UUID> linkedDroneId = wearingGoggles ? FpvGogglesItem.getLinkedDroneId(helmet) : Optional.empty();

        boolean wasWearing = wasWearingGogglesMap.getOrDefault(playerId, false);
        UUID lastLinked = lastLinkedDroneIdMap.get(playerId);
        boolean inActiveDrone = playerToActiveDrone.containsKey(playerId);

        // The removal flag is cleared right after removeGoggles, so one request removes once.
        if (shouldRemoveGogglesMap.getOrDefault(playerId, false)) {
            removeGoggles(player);
            shouldRemoveGogglesMap.remove(playerId);
            wasWearingGogglesMap.put(playerId, false);
            return;
        }

        // Prevent equipping goggles that are NOT linked to any drone
        if (wearingGoggles && !inActiveDrone && linkedDroneId.isEmpty()) {
            if (!wasWearing) {
                // Only show message when goggles FIRST appear (avoid spam every tick)
                player.m_5661_(
                    Component.m_237115_("meltanor.goggles.equip_blocked.no_link")
                        .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
            }
            // Force remove the non-linked goggles from helmet and return to inventory
            player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            // If m_36054_ on the inventory returns false, the stack goes to m_36176_ instead.
            if (!player.m_150109_().m_36054_(helmet)) {
                player.m_36176_(helmet, false);
            }
            wasWearingGogglesMap.put(playerId, false);
            return;
        }

        // State transitions
        if (wearingGoggles && !wasWearing) {
            if (linkedDroneId.isPresent()) {
                UUID droneId = linkedDroneId.get();
                lastLinkedDroneIdMap.put(playerId, droneId);
                if (!playerToActiveDrone.containsKey(playerId)) {
                    tryEnterGogglesMode(player, helmet, droneId);
                }
            }
        } else if (!wearingGoggles && wasWearing) {
            // On take-off the player's current position is saved as the drone's last known
            // position, both locally and on the server, because during FPV the player's
            // coordinates are the drone's. Destroyed drones are skipped, so the entry that
            // onDroneDestroyed removed stays removed.
            if (lastLinked != null && !FpvStatusChecker.isDroneDestroyed(lastLinked)) {
                Vec3 dronePos = player.m_20182_();
                lastKnownDronePositions.put(lastLinked, dronePos);
                ModNetwork.CHANNEL.sendToServer(new SaveDronePositionPacket(lastLinked, dronePos.f_82479_, dronePos.f_82480_, dronePos.f_82481_));
            }
            exitGogglesMode(player);
            lastLinkedDroneIdMap.remove(playerId);
        } else if (wearingGoggles && linkedDroneId.isPresent()) {
            UUID droneId = linkedDroneId.get();
            // A changed link while flying switches drones. A failed switch leaves lastLinked
            // unchanged, so the switch is retried on the next tick. With no drone mapped, the new
            // link is entered directly.
            if (lastLinked != null && !droneId.equals(lastLinked)) {
                if (playerToActiveDrone.containsKey(playerId)) {
                    if (switchDrone(player, lastLinked, droneId)) {
                        lastLinkedDroneIdMap.put(playerId, droneId);
                    }
                } else {
                    lastLinkedDroneIdMap.put(playerId, droneId);
                    tryEnterGogglesMode(player, helmet, droneId);
                }
            } else if (!playerToActiveDrone.containsKey(playerId)) {
                tryEnterGogglesMode(player, helmet, droneId);
            }
        }

        wasWearingGogglesMap.put(playerId, wearingGoggles);
    }

    private static void removeGoggles(Player player) {
        // Exit used when a removal was queued. Unlike exitGogglesMode, it takes the goggles off
        // the head itself, saves no drone position, sends no ExitFpvPacket, and leaves
        // frozen-frame mode at once.
        UUID playerId = player.m_20148_();

        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        if (helmet.m_41720_() instanceof FpvGogglesItem) {
            player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            if (!player.m_150109_().m_36054_(helmet)) {
                player.m_36176_(helmet, false);
            }
        }

        if (isArmed(playerId)) {
            // finalizeDroneState must run before the maps are cleared below, because it reads the
            // mapped drone id and the physics state.
            finalizeDroneState(player);
        }

        // remove both reads and forgets the saved body position and rotation, so a second call
        // finds null and skips the restore.
        Vec3 savedPos = pilotBodyPositionMap.remove(playerId);
        if (savedPos != null) {
            player.m_6034_(savedPos.f_82479_, savedPos.f_82480_, savedPos.f_82481_);
            player.m_146867_();
            player.f_19789_ = 0;
        }

        float[] savedRot = pilotBodyRotationMap.remove(playerId);
        if (savedRot != null) {
            player.m_146922_(savedRot[0]);
            player.m_146926_(savedRot[1]);
            player.f_19859_ = savedRot[0];
            player.f_19860_ = savedRot[1];
            player.m_5616_(savedRot[0]);
        }

        int[] chunk = forcedDroneChunks.remove(playerId);
        if (chunk != null) {
            // The chunk forced on entry is released by sending ForceChunkPacket with false for the
            // stored coordinates.
            ModNetwork.CHANNEL.sendToServer(new ForceChunkPacket(chunk[0], chunk[1], false));
        }

        playerToActiveDrone.remove(playerId);
        physicsStates.remove(playerId);
        hasPilotBodyMap.remove(playerId);
        lastLinkedDroneIdMap.remove(playerId);
        // f_19794_ goes back to false, undoing what goggles entry and onPlayerTick set while
        // flying.
        player.f_19794_ = false;

        LowResRenderer.getInstance().setEnabled(false);
        LowResRenderer.getInstance().setFrozenFrameMode(false);
        SignalManager.getInstance().reset();

        // Disable thermal if auto-enabled
        if (thermalAutoEnabled) {
            ThermalState thermal = ThermalState.getInstance();
            if (thermal.isActive()) thermal.toggle();
            thermalAutoEnabled = false;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
            mc.f_91074_.m_6210_();
        }
    }

    private void tryEnterGogglesMode(Player player, ItemStack goggles, UUID droneId) {
        // Chooses how to enter, in this order: a drone known destroyed shows no signal; a loaded
        // drone is entered directly unless it has no battery; a cached position enters at that
        // position; otherwise one position request is sent. onDronePositionReceived and
        // onDroneNotFound clear the pending flag again.
        if (FpvStatusChecker.isDroneDestroyed(droneId)) {
            enterNoSignalMode(player, droneId);
            return;
        }

        Optional<DroneEntity> droneOpt = findDroneById(player, droneId);
        if (droneOpt.isPresent()) {
            DroneEntity drone = droneOpt.get();
            // Without a battery the entry is refused with a status message and the goggles are
            // taken off the head.
            if (!drone.hasBattery()) {
                player.m_5661_(
                    Component.m_237115_("meltanor.status.no_battery")
                        .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
                player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
                if (!player.m_150109_().m_36054_(goggles)) {
                    player.m_36176_(goggles, false);
                }
                return;
            }
            enterGogglesMode(player, drone);
            return;
        }

        // A cached position allows entry when the drone is not among the client's entities;
        // enterGogglesModeAtPosition then forces the chunk at that spot.
        Vec3 lastPos = lastKnownDronePositions.get(droneId);
        if (lastPos != null) {
            enterGogglesModeAtPosition(player, droneId, lastPos);
            return;
        }

        if (!pendingPositionRequests.getOrDefault(droneId, false)) {
            pendingPositionRequests.put(droneId, true);
            ModNetwork.CHANNEL.sendToServer(new RequestDronePositionPacket(droneId));
        }
    }

    public static void onDroneNotFound(UUID droneId) {
        // Marking the drone destroyed makes the next retry from handleGogglesEquipState take the
        // no-signal path in tryEnterGogglesMode instead of asking again.
        pendingPositionRequests.remove(droneId);
        FpvStatusChecker.markDroneDestroyed(droneId);
    }

    private static void enterNoSignalMode(Player player, UUID droneId) {
        // Maps the player to the drone without moving the player, saving a body position or
        // creating physics, so the view shows only no signal or the drone's last frozen frame. On
        // take-off, exitGogglesMode finds no saved position and no pilot body, so it sends no
        // ExitFpvPacket.
        UUID playerId = player.m_20148_();
        playerToActiveDrone.put(playerId, droneId);
        SignalManager.getInstance().forceNoSignal();
        if (FrozenFrameManager.getInstance().hasFrozenFrame(droneId)) {
            LowResRenderer.getInstance().setEnabled(true);
            LowResRenderer.getInstance().setFrozenFrameMode(true);
            LowResRenderer.getInstance().setFrozenFrameDroneId(droneId);
        }
    }

    public static void onDronePositionReceived(UUID droneId, double x, double y, double z) {
        // The position is cached before any other check, so a later tryEnterGogglesMode can use it
        // even when nothing else here applies.
        pendingPositionRequests.remove(droneId);
        Vec3 pos = new Vec3(x, y, z);
        lastKnownDronePositions.put(droneId, pos);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        UUID playerId = mc.f_91074_.m_20148_();
        UUID activeDrone = playerToActiveDrone.get(playerId);

        // When the reply is for the drone already mapped, for example after switchDrone asked for
        // the new drone's position, it only moves the player and the forced chunk. The old chunk
        // is released only if it differs, and the new one is always forced.
        if (activeDrone != null && activeDrone.equals(droneId)) {
            mc.f_91074_.m_6034_(x, y, z);
            mc.f_91074_.m_146867_();
            // The chunk coordinate is the floored block coordinate shifted right by 4, which
            // divides by 16 rounding down: x = 37.2 gives 2, and x = -17.5 floors to -18 and gives
            // -2.
            int chunkX = (int) Math.floor(x) >> 4;
            int chunkZ = (int) Math.floor(z) >> 4;
            int[] oldChunk = forcedDroneChunks.get(playerId);
            if (oldChunk != null && (oldChunk[0] != chunkX || oldChunk[1] != chunkZ)) {
                ModNetwork.CHANNEL.sendToServer(new ForceChunkPacket(oldChunk[0], oldChunk[1], false));
            }
            forcedDroneChunks.put(playerId, new int[]{chunkX, chunkZ});
            ModNetwork.CHANNEL.sendToServer(new ForceChunkPacket(chunkX, chunkZ, true));
            return;
        }

        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        // Otherwise the reply is used for entry only if the local player still wears goggles
        // linked to this drone and has no drone mapped.
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return;

        Optional<UUID> linkedId = FpvGogglesItem.getLinkedDroneId(helmet);
        if (linkedId.isPresent() && linkedId.get().equals(droneId)) {
            if (!playerToActiveDrone.containsKey(playerId)) {
                enterGogglesModeAtPosition(mc.f_91074_, droneId, pos);
            }
        }
    }

    private static void enterGogglesMode(Player player, DroneEntity drone) {
        // Entry for a drone the client can see. Physics is not created here; onRenderTick builds
        // it on its disarmed path once it finds a mapped drone with no PhysicsState.
        UUID playerId = player.m_20148_();
        UUID droneId = drone.m_20148_();

        LowResRenderer.getInstance().invalidate();
        FpvStatusChecker.clearDroneState(droneId);

        // The body position and rotation are saved before the player is moved onto the drone
        // below; reversing these steps would store the drone's spot as the pilot body.
        pilotBodyPositionMap.put(playerId, player.m_20182_());
        pilotBodyRotationMap.put(playerId, new float[]{ player.m_146908_(), player.m_146909_() });
        playerToActiveDrone.put(playerId, droneId);
        hasPilotBodyMap.put(playerId, true);

        ModNetwork.CHANNEL.sendToServer(new EnterFpvPacket(droneId));

        SignalManager.getInstance().reset();
        // Signal distance is measured from where the pilot body stands, captured before the move.
        SignalManager.getInstance().setOrigin(player.m_20182_());
        BatteryManager.getInstance().initFromDrone(drone);

        player.m_6034_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_());
        player.m_146867_();
        // f_19794_, both ability flags and f_19789_ set here are set again on every tick by
        // onPlayerTick while linked goggles are worn and a drone is mapped.
        player.f_19794_ = true;
        player.m_150110_().f_35935_ = true;
        player.m_150110_().f_35936_ = true;
        player.f_19789_ = 0;
        player.m_20334_(0, 0, 0);

        // Auto-enable thermal if drone has thermal camera
        if (drone.isThermal()) {
            ThermalState thermal = ThermalState.getInstance();
            if (!thermal.isActive()) {
                thermal.toggle();
            }
            thermalAutoEnabled = true;
        }

        LowResRenderer.getInstance().setEnabled(true);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
            mc.f_91074_.m_6210_();
        }
    }

    private static void enterGogglesModeAtPosition(Player player, UUID droneId, Vec3 position) {
        // Entry when only a position is known. It does the same bookkeeping as enterGogglesMode,
        // but fully resets the battery display instead of reading it from a drone, and forces and
        // records the chunk at the position for later release. Thermal is not switched on here;
        // the unpaused disarmed render path does that when it later builds physics from a loaded
        // thermal drone.
        UUID playerId = player.m_20148_();

        LowResRenderer.getInstance().invalidate();
        FpvStatusChecker.clearDroneState(droneId);

        pilotBodyPositionMap.put(playerId, player.m_20182_());
        pilotBodyRotationMap.put(playerId, new float[]{ player.m_146908_(), player.m_146909_() });
        playerToActiveDrone.put(playerId, droneId);
        hasPilotBodyMap.put(playerId, true);

        ModNetwork.CHANNEL.sendToServer(new EnterFpvPacket(droneId));

        SignalManager.getInstance().reset();
        SignalManager.getInstance().setOrigin(player.m_20182_());
        BatteryManager.getInstance().fullReset();

        int chunkX = (int) Math.floor(position.f_82479_) >> 4;
        int chunkZ = (int) Math.floor(position.f_82481_) >> 4;
        forcedDroneChunks.put(playerId, new int[]{chunkX, chunkZ});
        ModNetwork.CHANNEL.sendToServer(new ForceChunkPacket(chunkX, chunkZ, true));

        player.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        player.m_146867_();
        player.f_19794_ = true;
        player.m_150110_().f_35935_ = true;
        player.m_150110_().f_35936_ = true;
        player.f_19789_ = 0;
        player.m_20334_(0, 0, 0);

        LowResRenderer.getInstance().setEnabled(true);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
            mc.f_91074_.m_6210_();
        }
    }

    private static boolean switchDrone(Player player, UUID oldDroneId, UUID newDroneId) {
        // Moves control from the old drone to the new one without leaving goggles mode. It returns
        // false only when the new drone is loaded and has no battery. A drone that is not loaded
        // is still switched to and is located through its cached position or a position request.
        // The saved pilot body is kept, so exit still returns to where goggles mode began.
        UUID playerId = player.m_20148_();

        Optional<DroneEntity> newDroneCheck = findDroneById(player, newDroneId);
        if (newDroneCheck.isPresent() && !newDroneCheck.get().hasBattery()) {
            return false;
        }

        if (isArmed(playerId)) {
            // The old drone is finalized before the mapping changes, because finalizeDroneState
            // reads the currently mapped drone.
            finalizeDroneState(player);
        }

        playerToActiveDrone.put(playerId, newDroneId);
        ModNetwork.CHANNEL.sendToServer(new SwitchDronePacket(oldDroneId, newDroneId));

        int[] chunk = forcedDroneChunks.remove(playerId);
        if (chunk != null) {
            ModNetwork.CHANNEL.sendToServer(new ForceChunkPacket(chunk[0], chunk[1], false));
        }

        // The player is disarmed at this point, so dropping physics lets onRenderTick's disarmed
        // path rebuild it from the new drone once that drone is loaded.
        physicsStates.remove(playerId);

        // Use the pilot body position as signal origin
        Vec3 pilotPos = pilotBodyPositionMap.get(playerId);
        if (pilotPos != null) {
            SignalManager.getInstance().setOrigin(pilotPos);
        }

        Optional<DroneEntity> newDroneOpt = findDroneById(player, newDroneId);
        if (newDroneOpt.isPresent()) {
            DroneEntity newDrone = newDroneOpt.get();
            player.m_6034_(newDrone.m_20185_(), newDrone.m_20186_(), newDrone.m_20189_());
            player.m_146867_();
            BatteryManager.getInstance().initFromDrone(newDrone);
        } else {
            Vec3 lastPos = lastKnownDronePositions.get(newDroneId);
            if (lastPos != null) {
                player.m_6034_(lastPos.f_82479_, lastPos.f_82480_, lastPos.f_82481_);
                player.m_146867_();
                int chunkX = (int) Math.floor(lastPos.f_82479_) >> 4;
                int chunkZ = (int) Math.floor(lastPos.f_82481_) >> 4;
                forcedDroneChunks.put(playerId, new int[]{chunkX, chunkZ});
                ModNetwork.CHANNEL.sendToServer(new ForceChunkPacket(chunkX, chunkZ, true));
            } else if (!pendingPositionRequests.getOrDefault(newDroneId, false)) {
                pendingPositionRequests.put(newDroneId, true);
                ModNetwork.CHANNEL.sendToServer(new RequestDronePositionPacket(newDroneId));
            }
        }

        // Auto-thermal: switch when changing drones
        boolean newDroneIsThermal = newDroneOpt.map(DroneEntity::isThermal).orElse(false);
        ThermalState thermal = ThermalState.getInstance();
        if (thermalAutoEnabled && !newDroneIsThermal) {
            // Moving from thermal → non-thermal: turn off
            if (thermal.isActive()) thermal.toggle();
            thermalAutoEnabled = false;
        } else if (newDroneIsThermal && !thermalAutoEnabled) {
            // Moving from non-thermal → thermal: turn on
            if (!thermal.isActive()) thermal.toggle();
            thermalAutoEnabled = true;
        }
        // If both are the same type (thermal→thermal or non-thermal→non-thermal): leave thermal as-is

        LowResRenderer.getInstance().setFrozenFrameMode(false);
        // The old drone's frozen frame and status are dropped only if it is still alive; a
        // destroyed drone keeps them, so switching back to it still shows its last frame.
        if (!FpvStatusChecker.isDroneDestroyed(oldDroneId)) {
            FrozenFrameManager.getInstance().clearFrame(oldDroneId);
            FpvStatusChecker.clearDroneState(oldDroneId);
        }

        SignalManager.getInstance().reset();
        if (pilotPos != null) {
            SignalManager.getInstance().setOrigin(pilotPos);
        }

        // Switching to a drone already known to be destroyed forces no signal and shows its frozen
        // frame if one exists.
        if (FpvStatusChecker.isDroneDestroyed(newDroneId)) {
            SignalManager.getInstance().forceNoSignal();
            if (FrozenFrameManager.getInstance().hasFrozenFrame(newDroneId)) {
                LowResRenderer.getInstance().setFrozenFrameMode(true);
                LowResRenderer.getInstance().setFrozenFrameDroneId(newDroneId);
            }
        }

        // The recorded battery state comes from the check made before switching, so onPlayerTick
        // compares later changes against it. A drone that is not loaded is recorded as false.
        boolean newDroneHasBattery = newDroneCheck.map(DroneEntity::hasBattery).orElse(false);
        lastDroneBatteryStateMap.put(newDroneId, newDroneHasBattery);

        return true;
    }

    private static void exitGogglesMode(Player player) {
        // Normal exit when goggles come off or the battery grace period ends. It finalizes the
        // flight, restores the pilot body, clears the drone's status and releases the forced
        // chunk. ExitFpvPacket is sent only if goggles mode had created a pilot body.
        UUID playerId = player.m_20148_();

        if (isArmed(playerId)) {
            finalizeDroneState(player);
        }

        Vec3 savedPos = pilotBodyPositionMap.remove(playerId);
        if (savedPos != null) {
            player.m_6034_(savedPos.f_82479_, savedPos.f_82480_, savedPos.f_82481_);
            player.m_146867_();
            player.f_19789_ = 0;
        }

        float[] savedRot = pilotBodyRotationMap.remove(playerId);
        if (savedRot != null) {
            player.m_146922_(savedRot[0]);
            player.m_146926_(savedRot[1]);
            player.f_19859_ = savedRot[0];
            player.f_19860_ = savedRot[1];
            player.m_5616_(savedRot[0]);
        }

        // The drone id is read before the mapping is removed below; the status clear and the exit
        // packet both need it.
        UUID droneId = playerToActiveDrone.get(playerId);
        if (droneId != null) {
            FpvStatusChecker.clearDroneState(droneId);
        }

        int[] chunk = forcedDroneChunks.remove(playerId);
        if (chunk != null && player.m_9236_().f_46443_) {
            ModNetwork.CHANNEL.sendToServer(new ForceChunkPacket(chunk[0], chunk[1], false));
        }

        playerToActiveDrone.remove(playerId);
        physicsStates.remove(playerId);
        boolean hadPilotBody = hasPilotBodyMap.getOrDefault(playerId, false);
        hasPilotBodyMap.remove(playerId);
        if (player.m_9236_().f_46443_ && hadPilotBody && droneId != null) {
            ModNetwork.CHANNEL.sendToServer(new ExitFpvPacket(droneId));
        }
        player.f_19794_ = false;

        // Whether frozen-frame mode was on is read before the renderer is changed. Only in that
        // case is the switch-off deferred through two nested m_6937_ calls; otherwise it happens
        // at once.
        boolean wasFrozenFrame = LowResRenderer.getInstance().isFrozenFrameMode();
        if (wasFrozenFrame) {
            // Leave frozen-frame mode two scheduled tasks later
            Minecraft mcDeferred = Minecraft.m_91087_();
            mcDeferred.m_6937_(() -> mcDeferred.m_6937_(() -> {
                LowResRenderer.getInstance().setEnabled(false);
                LowResRenderer.getInstance().setFrozenFrameMode(false);
            }));
        } else {
            LowResRenderer.getInstance().setEnabled(false);
            LowResRenderer.getInstance().setFrozenFrameMode(false);
        }

        SignalManager.getInstance().reset();

        // Disable thermal if auto-enabled
        if (thermalAutoEnabled) {
            ThermalState thermal = ThermalState.getInstance();
            if (thermal.isActive()) thermal.toggle();
            thermalAutoEnabled = false;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
            mc.f_91074_.m_6210_();
        }
    }

    // --- Static Helpers ---

    public static Optional<DroneEntity> findDroneByIdForClient(UUID droneId) {
        // Same linear scan as getActiveDrone, but by drone id, with no player or side check.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (entity instanceof DroneEntity drone && drone.m_20148_().equals(droneId)) {
                    return Optional.of(drone);
                }
            }
        }
        return Optional.empty();
    }

    public static Optional<DroneEntity> findDroneById(Player player, UUID droneId) {
        // Searches only when the player's level passes the f_46443_ check. Otherwise, and when no
        // drone with that id is among the client's entities, it returns empty.
        if (player.m_9236_().f_46443_) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                for (Entity entity : mc.f_91073_.m_104735_()) {
                    if (entity instanceof DroneEntity drone && drone.m_20148_().equals(droneId)) {
                        return Optional.of(drone);
                    }
                }
            }
        }
        return Optional.empty();
    }

    // --- Event Handlers ---

    @SubscribeEvent
    public void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Sends the final drone sync, the goggle removal and the FPV exit before clearClientState
        // wipes the maps they are built from. Unlike finalizeDroneState, it changes no entity and
        // caches no rotation. A failure while sending is logged, so the audio engines and client
        // state are still reset.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            UUID playerId = mc.f_91074_.m_20148_();
            if (playerToActiveDrone.containsKey(playerId)) {
                UUID droneId = playerToActiveDrone.get(playerId);
                if (droneId != null) {
                    PhysicsState physics = getPhysicsState(playerId);
                    double x = mc.f_91074_.m_20185_(), y = mc.f_91074_.m_20186_(), z = mc.f_91074_.m_20189_();
                    float yaw = 0, pitch = 0, roll = 0;
                    double vx = 0, vy = 0, vz = 0;
                    if (physics != null) {
                        Vector3f look = physics.getDroneLook();
                        Vector3f up = physics.getDroneUp();
                        float[] angles = Transforms.getWorldEulerAngles(look, up);
                        yaw = angles[0];
                        pitch = angles[1];
                        roll = angles[2];
                        
                        Vector3f vel = physics.getVelocity();
                        Vec3 mcVel = PhysicsUnits.toMinecraftVelocity(vel);
                        vx = mcVel.f_82479_;
                        vy = mcVel.f_82480_;
                        vz = mcVel.f_82481_;
                    }
                    try {
                        ModNetwork.CHANNEL.sendToServer(new DroneSyncPacket(droneId, x, y, z, yaw, pitch, roll,
                            vx, vy, vz, false, false));
                        ModNetwork.CHANNEL.sendToServer(new RemoveGogglesPacket(droneId));
                        ModNetwork.CHANNEL.sendToServer(new ExitFpvPacket(droneId));
                    } catch (Exception e) {
                        // Connection may already be closing
                        LoggerFactory.getLogger(FPVClientMod.class)
                            .warn("Failed to send disconnect packets", e);
                    }
                }
            }
        }
        // Notify audio engines of the disconnect
        ExplosionAudioEngine.get().onDisconnect();
        DroneEngineAudioEngine.get().onDisconnect();
        clearClientState();
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the audio engines tick and the prune counter advances
        // once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        ExplosionAudioEngine.get().tick();
        DroneEngineAudioEngine.get().tick();
        pruneFrozenFramesTick();
    }

    // Frozen frames are pruned every 100 client ticks, keeping only active and loaded drones
    private int frozenFramePruneCounter = 0;

    private void pruneFrozenFramesTick() {
        // The counter is pre-incremented, so calls 1 to 99 return early and the 100th call prunes
        // and resets it.
        if (++frozenFramePruneCounter < 100) return;
        frozenFramePruneCounter = 0;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // The retained ids are every mapped drone plus every drone loaded on the client, so a
        // frozen frame survives while its drone is being flown or is loaded.
        Set<UUID> retain = new HashSet<>(playerToActiveDrone.values());
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof DroneEntity) {
                retain.add(entity.m_20148_());
            }
        }
        FrozenFrameManager.getInstance().pruneStale(retain);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of the local player's tick on the client side is handled; every other
        // player and side returns early.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        UUID playerId = player.m_20148_();

        if (!player.m_9236_().f_46443_) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(playerId)) return;

        // Reset client state when changing player; none is known after a reset (logout), so what login sent stays
        if (lastKnownClientPlayer != null && !lastKnownClientPlayer.equals(playerId)) {
            clearClientState();
        }
        lastKnownClientPlayer = playerId;

        // Goggle changes are processed before the battery checks, so an entry or exit made here is
        // already visible to them in the same tick.
        handleGogglesEquipState(player);

        // Turn thermal off outside FPV unless it was auto-enabled or the player is in creative
        ThermalState thermal = ThermalState.getInstance();
        if (thermal.isActive() && !thermalAutoEnabled && !player.m_7500_()
            && !playerToActiveDrone.containsKey(playerId)) {
            thermal.toggle();
        }

        // --- BATTERY GRACE PERIOD LOGIC ---
        UUID linkedDroneId = null;
        
        // First check equipped goggles
        ItemStack helmetForBattery = player.m_6844_(EquipmentSlot.HEAD);
        // The watched drone comes from the worn goggles first, and otherwise from the first
        // goggles in the inventory that carry a link. With no linked goggles anywhere, nothing
        // below runs and any running grace counter stops advancing.
        if (helmetForBattery.m_41720_() instanceof FpvGogglesItem) {
            linkedDroneId = FpvGogglesItem.getLinkedDroneId(helmetForBattery).orElse(null);
        }
        
        // If not equipped, check for unequipped goggles in inventory for passive battery detection
        if (linkedDroneId == null) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_41720_() instanceof FpvGogglesItem) {
                    linkedDroneId = FpvGogglesItem.getLinkedDroneId(stack).orElse(null);
                    if (linkedDroneId != null) break;
                }
            }
        }

        if (linkedDroneId != null) {
            // Find the drone entity on client
            DroneEntity linkedDrone = null;
            if (mc.f_91073_ != null) {
                for (Entity entity : mc.f_91073_.m_104735_()) {
                    if (entity instanceof DroneEntity d && d.m_20148_().equals(linkedDroneId)) {
                        linkedDrone = d;
                        break;
                    }
                }
            }
            
            // A linked drone that is not loaded on the client is skipped entirely, so its recorded
            // battery state and grace counter stay as they are until it is seen again.
            if (linkedDrone != null) {
                boolean currentBattery = linkedDrone.hasBattery();
                // previousBattery is read before the map is updated, and the grace checks below
                // reuse it, so both react to the same change.
                Boolean previousBattery = lastDroneBatteryStateMap.get(linkedDroneId);

                // Skip the boot/reset transitions while there is no previous state or
                // during the first 3 ticks of the entity's lifetime
                if (previousBattery == null || linkedDrone.f_19797_ < 3) {
                    lastDroneBatteryStateMap.put(linkedDroneId, currentBattery);
                } else {
                    if (currentBattery && !previousBattery) {
                        // Battery INSERTED in-flight → trigger boot sequence
                        BootStateManager.getInstance().start();
                    } else if (!currentBattery && previousBattery) {
                        // Battery REMOVED in-flight → reset boot sequence immediately
                        BootStateManager.getInstance().reset();
                        BatteryManager.getInstance().fullReset();
                    }
                    
                    lastDroneBatteryStateMap.put(linkedDroneId, currentBattery);
                }

                // Start the grace period when the battery is removed from the active drone
                if (previousBattery != null && previousBattery && !currentBattery) {
                    if (playerToActiveDrone.containsKey(playerId) && playerToActiveDrone.get(playerId).equals(linkedDroneId)) {
                        batteryRemovedTickMap.put(linkedDroneId, 0);
                    }
                }
                if (previousBattery != null && !previousBattery && currentBattery) {
                    batteryRemovedTickMap.remove(linkedDroneId);
                }
                
                // The tick that detects the removal stores 0 and at once advances it to 1; exit
                // fires on the tick that reads 40, which is 40 ticks after the removal, about two
                // seconds at 20 ticks per second. Reinserting the battery earlier removes the
                // entry and cancels the countdown.
                Integer graceTick = batteryRemovedTickMap.get(linkedDroneId);
                if (graceTick != null) {
                    if (graceTick >= BATTERY_GRACE_TICKS) {
                        // Grace period expired, force exit
                        ItemStack helmetStack = player.m_6844_(EquipmentSlot.HEAD);
                        if (helmetStack.m_41720_() instanceof FpvGogglesItem) {
                            player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
                            if (!player.m_150109_().m_36054_(helmetStack)) {
                                player.m_36176_(helmetStack, false);
                            }
                        }
                        exitGogglesMode(player);
                        batteryRemovedTickMap.remove(linkedDroneId);
                    } else {
                        batteryRemovedTickMap.put(linkedDroneId, graceTick + 1);
                    }
                }
            }
        }

        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        boolean wearingGoggles = helmet.m_41720_() instanceof FpvGogglesItem &&
            FpvGogglesItem.getLinkedDroneId(helmet).isPresent();

        // While linked goggles are worn and a drone is mapped, f_19794_, both ability flags and
        // f_19789_ are reapplied with the same values on every tick, whether the drone is live or
        // destroyed, so a no-signal view keeps the same player settings as live flight.
        if (wearingGoggles && playerToActiveDrone.containsKey(playerId)) {
            UUID droneId = playerToActiveDrone.get(playerId);
            if (droneId != null && !FpvStatusChecker.isDroneDestroyed(droneId)) {
                player.f_19794_ = true;
                player.m_150110_().f_35935_ = true;
                player.m_150110_().f_35936_ = true;
                player.f_19789_ = 0;
            } else if (droneId != null && FpvStatusChecker.isDroneDestroyed(droneId)) {
                player.f_19794_ = true;
                player.m_150110_().f_35935_ = true;
                player.m_150110_().f_35936_ = true;
                player.f_19789_ = 0;
            }
        }
    }

    /**
     * Runs once per frame for the client's own player, stepping physics by wall-clock time on one
     * of three paths. Unpaused and armed, it checks the signal and flies. Unpaused and disarmed,
     * it keeps the existing physics running or builds physics for a newly mapped drone. Paused or
     * with a screen open, physics still advances without reading input.
     */
    @SubscribeEvent
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        // Only need physics once per frame, not twice
        if (event.phase != TickEvent.Phase.START) return;

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;

        if (player == null || !player.m_9236_().f_46443_) return;

        UUID playerId = player.m_20148_();

        if (!minecraft.m_91104_() && minecraft.f_91080_ == null) {
            // Controller polling and the arm toggle happen only on the unpaused path, so no input
            // is read while paused or while a screen is open.
            ControllerReader.getInstance().poll();
            
            // Handle the arm toggle input
            ControllerReader.getInstance().handleArmToggle(playerId, null);

            // PageUp / PageDown camera angle adjustment while in FPV
            if (playerToActiveDrone.containsKey(playerId)) {
                long window = minecraft.m_91268_().m_85439_();
                boolean pageUpNow = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_PAGE_UP) == GLFW.GLFW_PRESS;
                boolean pageDownNow = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_PAGE_DOWN) == GLFW.GLFW_PRESS;
                // Each press moves the angle by one degree, clamped to -60..60: a press at 59
                // gives 60, and another press at 60 stays 60.
                if (pageUpNow && !FPVClientMod.prevPageUpDown) {
                    float angle = Math.min(60.0f, FpvConfig.getDefaultAngle() + 1.0f);
                    FpvConfig.setDefaultAngle(angle);
                    player.m_5661_(
                        Component.m_237113_("Camera Angle: " + (int) angle + "°")
                            .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
                }
                if (pageDownNow && !FPVClientMod.prevPageDownDown) {
                    float angle = Math.max(-60.0f, FpvConfig.getDefaultAngle() - 1.0f);
                    FpvConfig.setDefaultAngle(angle);
                    player.m_5661_(
                        Component.m_237113_("Camera Angle: " + (int) angle + "°")
                            .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
                }
                FPVClientMod.prevPageUpDown = pageUpNow;
                FPVClientMod.prevPageDownDown = pageDownNow;
            }

            PhysicsState physics = getPhysicsState(playerId);
            
            if (!isArmed(playerId)) {
                // Disarmed: keep running existing physics so the drone can still land or crash
                if (physics != null) {
                    // Frozen = drone is in no-signal state
                    Optional<UUID> droneId = getActiveDroneId(playerId);
                    // Physics stops only for a no-signal state without SignalManager's forced
                    // no-signal; with the forced cut, the unpowered drone keeps falling.
                    boolean frozen = droneId.isPresent() && FpvStatusChecker.hasNoSignalState(droneId.get());
                    // Battery-dead = unpowered drone but still in no-signal state → physics must keep running
                    boolean batteryDead = frozen && SignalManager.getInstance().isForcedNoSignal();

                    long currentTime = System.currentTimeMillis();
                    // lastPhysicsTime is updated even when the tick below is skipped, so leaving a
                    // frozen stretch starts with a small step instead of the 0.1 s cap.
                    float elapsed = Math.min((currentTime - lastPhysicsTime) / 1000f, 0.1f);
                    lastPhysicsTime = currentTime;
                    if (!frozen || batteryDead) {
                        // Even if disarmed, physics handles the "land/crash" logic via isFalling()
                        physics.tick(elapsed);
                        syncDronePosition(playerId, player);
                    }
                } else {
                    // Physics is null. If we are in drone mode, initialize and enter drone.
                    Optional<UUID> droneId = getActiveDroneId(playerId);
                    // Physics is rebuilt only for a mapped drone that is loaded and not in
                    // no-signal. The player is moved onto the drone before the new state is built
                    // from it, and building it does not arm the player.
                    if (droneId.isPresent() && !FpvStatusChecker.hasNoSignalState(droneId.get())) {
                        Optional<DroneEntity> droneOpt = getActiveDrone(playerId);
                        if (droneOpt.isPresent()) {
                            DroneEntity drone = droneOpt.get();
                            player.m_6034_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_());
                            player.m_146867_();
                            
                            PhysicsState newPhysics = getOrCreatePhysicsState(playerId, player);
                            newPhysics.initFromDrone(drone);
                            applyDroneConfig(drone, newPhysics);
                            BatteryManager.getInstance().initFromDrone(drone);

                            // Auto-enable thermal if this drone has thermal camera
                            if (drone.isThermal() && !thermalAutoEnabled) {
                                ThermalState thermal = ThermalState.getInstance();
                                if (!thermal.isActive()) thermal.toggle();
                                thermalAutoEnabled = true;
                            }
                        }
                    }
                }
                return;
            }

            long currentTime = System.currentTimeMillis();
            // Like the disarmed and paused paths, this step is clamped to 0.1 s, so a long gap
            // does not become one huge physics step. For example, 16 ms gives 0.016 s.
            int elapsedMs = (int)(currentTime - lastPhysicsTime);
            float elapsed = Math.min(elapsedMs / 1000f, 0.1f);
            lastPhysicsTime = currentTime;

            if (physics != null) {
                // updateSignalState runs before the branch below, so isControlBlocked reflects
                // this frame's signal.
                updateSignalState(player);
                Optional<DroneEntity> droneOpt = getActiveDrone(playerId);
                droneOpt.ifPresent(pilotDrone -> {
                    // Refresh mass from the drone's current total weight
                    float totalWeightKg = pilotDrone.getTotalWeight() / 1000.0f;
                    // Mass is refreshed every frame, so a change in the drone's total weight
                    // reaches physics at once; a weight of 700 becomes 0.7.
                    physics.setMass(totalWeightKg);
                });

                if (!SignalManager.getInstance().isControlBlocked()) {
                    // Normal flight
                    physics.tick(elapsed);
                } else if (SignalManager.getInstance().isForcedNoSignal()) {
                    // Battery hard-cut: disarm the motors and let the drone fall
                    physics.setMotorsArmed(false);
                    physics.tick(elapsed);
                } else {
                    // Any other control block: apply the signal-loss failsafe
                    applyFailsafe(player, physics);
                }
                // The sync runs after every armed frame that has physics, including failsafe
                // frames in which physics was not ticked.
                syncDronePosition(playerId, player);
            }
        } else {
            // Game paused or a screen is open
            PhysicsState pausedPhysics = getPhysicsState(playerId);
            if (pausedPhysics != null) {
                Optional<UUID> droneId = getActiveDroneId(playerId);
                // Paused frames use the same freeze rule as the disarmed path, and both inner
                // branches step and sync the same way whether or not the player is armed.
                boolean frozen = droneId.isPresent() && FpvStatusChecker.hasNoSignalState(droneId.get());
                // Battery-dead = unpowered drone but still in no-signal state → physics must keep running
                boolean batteryDead = frozen && SignalManager.getInstance().isForcedNoSignal();

                long currentTime = System.currentTimeMillis();
                float elapsed = Math.min((currentTime - lastPhysicsTime) / 1000f, 0.1f);
                lastPhysicsTime = currentTime;

                if (!frozen || batteryDead) {
                    // Even if disarmed, physics handles the "land/crash" logic via isFalling()
                    if (!isArmed(playerId)) {
                        pausedPhysics.tick(elapsed);
                        syncDronePosition(playerId, player);
                    } else {
                        pausedPhysics.tick(elapsed);
                        syncDronePosition(playerId, player);
                    }
                }
            } else {
                // Physics is null. If we are in drone mode, initialize and enter drone.
                lastPhysicsTime = System.currentTimeMillis();
                Optional<UUID> droneId = getActiveDroneId(playerId);
                if (droneId.isPresent() && !FpvStatusChecker.hasNoSignalState(droneId.get())) {
                    Optional<DroneEntity> droneOpt = getActiveDrone(playerId);
                    if (droneOpt.isPresent()) {
                        DroneEntity drone = droneOpt.get();
                        player.m_6034_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_());
                        player.m_146867_();
                        
                        PhysicsState newPhysics = getOrCreatePhysicsState(playerId, player);
                        newPhysics.initFromDrone(drone);
                        applyDroneConfig(drone, newPhysics);
                        BatteryManager.getInstance().initFromDrone(drone);
                    }
                }
            }
            return;
        }
    }

    private void updateSignalState(Player player) {
        // A loaded drone is passed to SignalManager directly. Without one, the player's position
        // and the level's m_46467_ value are used instead, except while the drone is falling, when
        // the signal is left as it is.
        UUID playerId = player.m_20148_();
        Optional<DroneEntity> droneOpt = getActiveDrone(playerId);
        if (droneOpt.isPresent()) {
            SignalManager.getInstance().tick(droneOpt.get());
        } else {
            // Only update distance signal if drone is NOT falling
            Optional<UUID> droneId = getActiveDroneId(playerId);
            if (droneId.isPresent() && FpvStatusChecker.isDroneFalling(droneId.get())) {
                return;
            }
            SignalManager.getInstance().tick(player.m_20182_(), player.m_9236_().m_46467_());
        }

        if (SignalManager.getInstance().isControlBlocked()) {
            getActiveDroneId(playerId).ifPresent(signalDroneId -> {
                // Mark signal lost once, unless already in no-signal state or falling
                if (!FpvStatusChecker.hasNoSignalState(signalDroneId)
                        && !FpvStatusChecker.isDroneFalling(signalDroneId)) {
                    FpvStatusChecker.markSignalLost(signalDroneId);
                }
            });
        }
    }

    private void applyFailsafe(Player player, PhysicsState physics) {
        // Not used for the forced no-signal (battery) case, which is handled in onRenderTick
        
        Optional<UUID> droneIdOpt = getActiveDroneId(player.m_20148_());
        droneIdOpt.ifPresent(droneId ->
            ModNetwork.CHANNEL.sendToServer(new DroneSignalLostPacket(droneId))
        );

        // Signal-loss crash: start a dead-drop fall locally
        physics.setFalling(true);
        physics.setFallingParams(
            FallType.DEAD_DROP.getThrustFactor(),
            FallType.DEAD_DROP.getDragMultiplier()
        );

        droneIdOpt.ifPresent(FPVClientMod::onSignalLossDestroyed);
    }

    private void syncDronePosition(UUID playerId, Player player) {
        // Mirrors the player onto the active drone every frame and sends a DroneSyncPacket every
        // third call. The counter advances before the drone lookup, so calls with no loaded drone
        // still count toward the three. Destroyed drones are left untouched.
        syncCounter++;
        getActiveDrone(playerId).ifPresent(drone -> {
            if (FpvStatusChecker.isDroneDestroyed(drone.m_20148_())) return;

            // These fields are copied before the new rotation and position are applied, so the
            // drone's f_19860_, f_19859_, f_20884_ and f_20886_ keep the values from before this
            // frame's update.
            drone.f_19790_ = player.f_19790_;
            drone.f_19791_ = player.f_19791_;
            drone.f_19792_ = player.f_19792_;
            drone.f_19860_ = drone.m_146909_();
            drone.f_19859_ = drone.m_146908_();
            drone.f_20884_ = drone.f_20883_;
            drone.f_20886_ = drone.m_6080_();

            PhysicsState physics = getPhysicsState(playerId);
            float yaw = 0, pitch = 0, roll = 0;
            double vx = 0, vy = 0, vz = 0;
            
            if (physics != null) {
                // Drone rotation from physics orientation
                Vector3f look = physics.getDroneLook();
                Vector3f up = physics.getDroneUp();
                float[] angles = Transforms.getWorldEulerAngles(look, up);
                yaw = angles[0];
                pitch = angles[1];
                roll = angles[2];
                drone.m_146922_(yaw);
                drone.m_146926_(pitch);
                drone.setDroneRoll(roll);
                // The rotation is cached here as well, so getLastKnownDroneRotation follows the
                // live flight.
                lastKnownDroneRotations.put(drone.m_20148_(), new float[]{ yaw, pitch, roll });
                drone.m_5618_(yaw);
                drone.m_5616_(yaw);

                // Velocity from physics
                Vector3f vel = physics.getVelocity();
                Vec3 mcVel = PhysicsUnits.toMinecraftVelocity(vel);
                vx = mcVel.f_82479_;
                vy = mcVel.f_82480_;
                vz = mcVel.f_82481_;
                drone.m_20334_(vx, vy, vz);
            }

            // The drone takes the player's coordinates, not a position read from physics.
            drone.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());

            // Sync packet every 3 frames
            if (syncCounter % 3 == 0) {
                boolean motorsArmed = false;
                float sqx = 0, sqy = 0, sqz = 0, sqw = 1;
                
                if (physics != null) {
                    motorsArmed = physics.isMotorsArmed();
                    
                    // Export orientation quaternion: x = -left, y = up, z = -look
                    Vector3f look = physics.getDroneLook();
                    Vector3f up = physics.getDroneUp();
                    Vector3f left = physics.getDroneLeft();
                    
                    // The matrix columns are right (the negated left vector), up and the negated
                    // look vector; setFromNormalized assumes they are unit length and mutually
                    // perpendicular. Without physics, the identity quaternion (0, 0, 0, 1) is
                    // sent.
                    Matrix3f rot = new Matrix3f();
                    rot.m00(-left.x);  rot.m01(-left.y);  rot.m02(-left.z);   // X col (Right)
                    rot.m10(up.x);     rot.m11(up.y);     rot.m12(up.z);      // Y col (Up)
                    rot.m20(-look.x);  rot.m21(-look.y);  rot.m22(-look.z);   // Z col (Look)

                    Quaternionf q = new Quaternionf().setFromNormalized(rot);
                    sqx = q.x; sqy = q.y; sqz = q.z; sqw = q.w;
                }

                // The throttle sent is 0 unless the motors are armed and physics has no throttle
                // cut. Otherwise the controller value t becomes (t + 1) / 2, bounded by
                // Mth.m_14036_ to 0.0 and 1.0: -1 gives 0, 0 gives 0.5, and 0.6 gives 0.8.
                ModNetwork.CHANNEL.sendToServer(new DroneSyncPacket(
                    drone.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    yaw, pitch, roll, vx, vy, vz, true, motorsArmed, Optional.empty(),
                    motorsArmed && (physics == null || !physics.isThrottleCut())
                        ? Mth.m_14036_((ControllerReader.getThrottle() + 1.0f) / 2.0f, 0.0f, 1.0f)
                        : 0.0f,
                    sqx, sqy, sqz, sqw
                ));
            }
        });
    }

    /**
     * Shrinks the local player's hitbox and eye height while an FPV drone is active.
     */
    @SubscribeEvent
    public void onEntitySize(EntityEvent.Size event) {
        // Applies to every size event, but any entity other than the client's own player with a
        // mapped drone keeps its normal size. The check uses only the mapped id, so no-signal mode
        // gets the small size too.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!player.m_9236_().f_46443_) return;  // Client-only

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player.m_20148_())) return;

        // Only apply when FPV drone is active
        UUID playerId = player.m_20148_();
        if (getActiveDroneId(playerId).isEmpty()) return;

        event.setNewSize(EntityDimensions.m_20398_(PhysicsConstants.DRONE_WIDTH, PhysicsConstants.DRONE_HEIGHT));
        // 0.238 is the eye height used together with the drone dimensions from PhysicsConstants.
        event.setNewEyeHeight(0.238f);
    }
}
