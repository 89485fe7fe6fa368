package com.meltanor.render;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.client.Transforms;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.physics.PhysicsState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Управление FOV и углом камеры на клиенте.
 * Два режима:
 * 1. Прямое FPV-полётное управление — использует PhysicsState.
 * 2. Просмотр дрона через очки — использует ориентацию сущности дрона.
 */
@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT)
public class CameraManager {

    /**
     * Degrees-to-radians factor, e.g. a 30° camera angle becomes 30 × 0.01745 ≈ 0.524 rad.
     */
    private static final float RADS = (float) (Math.PI / 180.0);

    /**
     * FOV and camera angles use the same mode checks in the same order, so both always agree on
     * which mode is active.
     */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        
        UUID playerId = player.m_20148_();
        
        // Check physics-based FPV flight first
        PhysicsState physics = FPVMod.getPhysicsState(playerId);
        Optional<UUID> controllingDroneId = FPVMod.getActiveDroneId(playerId);
        
        // Direct flight needs both a physics state and an active drone, and it takes precedence
        // over any goggles worn.
        if (physics != null && controllingDroneId.isPresent()) {
            // Direct FPV flight — use standard FOV from config
            event.setFOV(FpvConfig.getFov());
            return;
        }
        
        // Check goggles-based drone viewing
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        // Without goggles, or with no linked or loaded drone, the FOV is left untouched.
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return;
        
        var droneIdOpt = FpvGogglesItem.getLinkedDroneId(helmet);
        if (droneIdOpt.isEmpty()) return;
        
        // No-signal mode — don't apply FOV
        if (FpvStatusChecker.hasNoSignalState(droneIdOpt.get())) return;
        
        // Apply FOV only if the linked drone is loaded
        if (findDroneById(droneIdOpt.get()).isPresent()) {
            event.setFOV(FpvConfig.getFov());
        }
    }

    /**
     * Every early return leaves the vanilla camera angles in place.
     */
    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        
        UUID playerId = player.m_20148_();
        
        // Check physics-based FPV flight first
        PhysicsState physics = FPVMod.getPhysicsState(playerId);
        Optional<UUID> controllingDroneId = FPVMod.getActiveDroneId(playerId);
        
        if (physics != null && controllingDroneId.isPresent()) {
            // Direct FPV flight — use physics state directly for camera
            handlePhysicsCamera(event, physics, mc);
            return;
        }
        
        // Check goggles-based drone viewing
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return;
        
        // Get linked drone
        var droneIdOpt = FpvGogglesItem.getLinkedDroneId(helmet);
        if (droneIdOpt.isEmpty()) return;
        
        // Skip if in no-signal mode
        if (FpvStatusChecker.hasNoSignalState(droneIdOpt.get())) return;
        
        // Find the drone entity
        Optional<DroneEntity> droneOpt = findDroneById(droneIdOpt.get());
        // The linked drone may be outside the loaded client level; in that case the normal view
        // stays.
        if (droneOpt.isEmpty()) return;
        
        DroneEntity drone = droneOpt.get();
        handleDroneViewCamera(event, drone, mc);
    }
    
    /**
     * Physics-based camera for direct FPV flight.
     */
    private static void handlePhysicsCamera(ViewportEvent.ComputeCameraAngles event, PhysicsState physics, Minecraft mc) {
        Vector3f droneLook = physics.getDroneLook();
        Vector3f droneUp = physics.getDroneUp();
        Vector3f droneLeft = physics.getDroneLeft();
        
        CameraType cameraType = mc.f_91066_.m_92176_();
        
        // Only first person gets the configured tilt and the drone's roll.
        if (cameraType == CameraType.FIRST_PERSON) {
            // First-person: apply configured camera tilt
            float cameraAngle = FpvConfig.getDefaultAngle();
            // Rotating about the drone's own left axis keeps the tilt in the drone's pitch plane,
            // so it follows the drone through roll.
            Quaternionf cameraRot = new Quaternionf()
                    .rotationAxis(-cameraAngle * RADS, droneLeft);
            Vector3f cameraLook = cameraRot.transform(new Vector3f(droneLook));
            Vector3f cameraUp = cameraRot.transform(new Vector3f(droneUp));
            
            // Extract world-space Euler angles from the camera vectors
            float[] angles = Transforms.getWorldEulerAngles(cameraLook, cameraUp);
            event.setYaw(angles[0]);
            event.setPitch(angles[1]);
            // The angles array is ordered yaw, pitch, roll.
            event.setRoll(angles[2]); // Drone roll
        } else {
            // Third-person: no tilt or roll
            float[] angles = Transforms.getWorldEulerAngles(droneLook, droneUp);
            event.setYaw(angles[0]);
            event.setPitch(angles[1]);
            // Third person keeps the horizon level by discarding roll and skipping the tilt.
            event.setRoll(0);
        }
    }
    
    /**
     * Drone-based camera — uses DroneEntity orientation directly.
     */
    private static void handleDroneViewCamera(ViewportEvent.ComputeCameraAngles event, DroneEntity drone, Minecraft mc) {
        float yaw = drone.m_146908_();
        float pitch = drone.m_146909_();
        float roll = drone.getDroneRoll();
        
        float cameraAngle = FpvConfig.getDefaultAngle();
        
        // Build rotation quaternion from yaw/pitch/roll
        float yawRad = (float) Math.toRadians(-yaw);
        float pitchRad = (float) Math.toRadians(pitch);
        float rollRad = (float) Math.toRadians(roll);
        
        Quaternionf droneRot = new Quaternionf().rotationYXZ(yawRad, pitchRad, rollRad);
        
        // Get local axes
        Vector3f droneLook = droneRot.transform(new Vector3f(0, 0, 1));
        Vector3f droneUp = droneRot.transform(new Vector3f(0, 1, 0));
        
        // Compute left vector for pitch rotation
        Vector3f droneLeft = new Vector3f();
        // With no rotation, up (0,1,0) × look (0,0,1) gives left = (1,0,0).
        droneUp.cross(droneLook, droneLeft);
        // Up and look are orthonormal, so this only removes rounding drift.
        droneLeft.normalize();
        
        // Apply camera tilt
        Quaternionf cameraRot = new Quaternionf().rotationAxis(-cameraAngle * RADS, droneLeft);
        Vector3f cameraLook = cameraRot.transform(new Vector3f(droneLook));
        Vector3f cameraUp = cameraRot.transform(new Vector3f(droneUp));
        
        // Extract world-space Euler angles
        float[] angles = Transforms.getWorldEulerAngles(cameraLook, cameraUp);
        event.setYaw(angles[0]);
        event.setPitch(angles[1]);
        event.setRoll(angles[2]); // Drone roll
    }
    
    /**
     * Find DroneEntity by UUID in the current level.
     */
    private static Optional<DroneEntity> findDroneById(UUID droneId) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded, no drone can be found.
        if (mc.f_91073_ == null) return Optional.empty();
        
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof DroneEntity drone) {
                if (drone.m_20148_().equals(droneId)) {
                    return Optional.of(drone);
                }
            }
        }
        return Optional.empty();
    }
}
