package com.meltanor.mixin;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.client.Transforms;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.physics.PhysicsState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to override first-person camera position and rotation while flying
 * a drone or wearing linked goggles.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    /**
     * Camera offset constants in block units, relative to the drone pivot.
     * Positive Z is forward.
     */
    @Unique
    private static final float meltanor$CAM_PIVOT_Y = 0.22122687f;
    
    /**
     * The offset is resolved from CAM_PIVOT_Y and CAM_PIVOT_Z plus this 0.0625 step swung by the
     * configured angle. At angle 0 the local point is (0, 0.22122687, 0.30889937).
     */
    @Unique
    private static final float meltanor$CAM_PIVOT_Z = 0.24639937f;
    
    @Unique
    private static final float meltanor$CAMERAPOS_OFFSET_Z = 0.0625f;  // alignment point

    @Shadow
    protected abstract void m_90584_(double x, double y, double z);

    @Shadow
    protected abstract void m_90572_(float yRot, float xRot);

    /**
     * After vanilla's setup(), check goggle slot or active session.
     * Priority:
     * 1. If physics is active → use PhysicsState (new system)
     * 2. If goggles equipped → use DroneEntity position (legacy/observer mode)
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void meltanor$adjustCamera(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick, CallbackInfo ci) {
        // Without a local player the vanilla camera is kept unchanged.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        UUID playerId = mc.f_91074_.m_20148_();
        
        // Check if there's an active physics session
        PhysicsState physics = FPVMod.getPhysicsState(playerId);
        Optional<UUID> activeDroneId = FPVMod.getActiveDroneId(playerId);
        
        // The physics path needs both a state and an active drone id. Either one alone falls
        // through to the goggle check.
        if (physics != null && activeDroneId.isPresent()) {
            // NEW PHYSICS SYSTEM: Direct camera control
            
            // Get drone rotation from its look/up vectors
            Vector3f look = physics.getDroneLook();
            Vector3f up = physics.getDroneUp();
            // angles[0] is used as yaw and angles[1] as pitch, matching the (yRot, xRot) order of
            // m_90572_.
            float[] angles = Transforms.getWorldEulerAngles(look, up);
            
            // Rotate player model/view to match drone camera angle
            mc.f_91074_.m_146922_(angles[0]);
            mc.f_91074_.m_146926_(angles[1]);
            mc.f_91074_.f_19859_ = angles[0];
            mc.f_91074_.f_19860_ = angles[1];
            mc.f_91074_.m_5616_(angles[0]);
            m_90572_(angles[0], angles[1]);
            
            // Camera position depends on the camera type
            meltanor$handlePhysicsCameraPosition(mc, detached, physics);
            // Returning here keeps the goggle path from overriding an active physics session.
            return;
        }
        
        // LEGACY SYSTEM: Check goggle slot for observer mode
        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        // An empty head slot fails this check too, leaving the vanilla camera.
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return;
        
        Optional<UUID> linkedDroneId = FpvGogglesItem.getLinkedDroneId(helmet);
        if (linkedDroneId.isEmpty()) return;
        
        // No signal: leave the vanilla camera untouched
        if (FpvStatusChecker.hasNoSignalState(linkedDroneId.get())) {
            return;
        }
        
        Optional<DroneEntity> droneOpt = meltanor$findDroneById(linkedDroneId.get());
        // The drone is not in the client world. Only the rotation is restored and the position
        // stays vanilla. With no saved rotation the camera is untouched.
        if (droneOpt.isEmpty()) {
            // Drone not loaded - use last known rotation
            float[] savedRot = FPVMod.getLastKnownDroneRotation(linkedDroneId.get());
            if (savedRot != null) {
                mc.f_91074_.m_146922_(savedRot[0]);
                mc.f_91074_.m_146926_(savedRot[1]);
                mc.f_91074_.f_19859_ = savedRot[0];
                mc.f_91074_.f_19860_ = savedRot[1];
                mc.f_91074_.m_5616_(savedRot[0]);
                m_90572_(savedRot[0], savedRot[1]);
            }
            return;
        }
        
        DroneEntity drone = droneOpt.get();

        // Camera position follows the drone in legacy observer mode
        double x = drone.f_19790_ + (drone.m_20185_() - drone.f_19790_) * partialTick;
        double y = drone.f_19791_ + (drone.m_20186_() - drone.f_19791_) * partialTick;
        double z = drone.f_19792_ + (drone.m_20189_() - drone.f_19792_) * partialTick;

        // Move the local player onto the drone position
        mc.f_91074_.m_6034_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_());
        mc.f_91074_.f_19790_ = drone.f_19790_;
        mc.f_91074_.f_19791_ = drone.f_19791_;
        mc.f_91074_.f_19792_ = drone.f_19792_;

        float droneYaw = drone.m_146908_();
        float dronePitch = drone.m_146909_();
        mc.f_91074_.m_146922_(droneYaw);
        mc.f_91074_.m_146926_(dronePitch);
        mc.f_91074_.f_19859_ = droneYaw;
        mc.f_91074_.f_19860_ = dronePitch;
        mc.f_91074_.m_5616_(droneYaw);
        m_90572_(droneYaw, dronePitch);
        
        // FPV CAMERA POSITION
        
        // Camera pivot in LOCAL space, tilted by the configured camera angle
        // CAM_PIVOT_Y: positive = up
        // CAM_PIVOT_Z: positive = forward
        float angleRad = (float) Math.toRadians(-FpvConfig.getDefaultAngle());
        float cosA = (float) Math.cos(angleRad);
        float sinA = (float) Math.sin(angleRad);
        
        float localY = meltanor$CAM_PIVOT_Y + meltanor$CAMERAPOS_OFFSET_Z * sinA;
        float localZ = meltanor$CAM_PIVOT_Z + meltanor$CAMERAPOS_OFFSET_Z * cosA;         
        
        // PHYSICAL orientation quaternion: yaw + pitch + roll
        float yawRad = (float) Math.toRadians(-drone.m_146908_());
        float pitchRad = (float) Math.toRadians(drone.m_146909_());
        float rollRad = (float) Math.toRadians(drone.getDroneRoll());
        Quaternionf droneRot = new Quaternionf().rotationYXZ(yawRad, pitchRad, rollRad);
        
        // Transform camera pivot point to world space
        Vector3f offset = droneRot.transform(new Vector3f(0f, localY, localZ));
        
        // Apply camera position at drone position + rotated offset
        m_90584_(x + offset.x, y + offset.y, z + offset.z);
    }

    /**
     * Handle camera position for physics-based control
     */
    @Unique
    private void meltanor$handlePhysicsCameraPosition(Minecraft mc, boolean detached, PhysicsState physics) {
        CameraType cameraType = mc.f_91066_.m_92176_();
        
        if (cameraType == CameraType.FIRST_PERSON) {
            // First-person: Position camera at drone pivot point
            // Get player position as reference
            double baseX = mc.f_91074_.f_19790_ + (mc.f_91074_.m_20185_() - mc.f_91074_.f_19790_) * mc.m_91296_();
            double baseY = mc.f_91074_.f_19791_ + (mc.f_91074_.m_20186_() - mc.f_91074_.f_19791_) * mc.m_91296_();
            double baseZ = mc.f_91074_.f_19792_ + (mc.f_91074_.m_20189_() - mc.f_91074_.f_19792_) * mc.m_91296_();
            
            // Calculate camera offset considering drone orientation
            float angleRad = (float) Math.toRadians(-FpvConfig.getDefaultAngle());
            float cosA = (float) Math.cos(angleRad);
            float sinA = (float) Math.sin(angleRad);

            float localY = meltanor$CAM_PIVOT_Y + meltanor$CAMERAPOS_OFFSET_Z * sinA;
            float localZ = meltanor$CAM_PIVOT_Z + meltanor$CAMERAPOS_OFFSET_Z * cosA; 
            
            Vector3f look = physics.getDroneLook();
            Vector3f up = physics.getDroneUp();
            physics.getDroneLeft();
            
            // Offset camera: localY*up + localZ*look
            double offsetX = up.x * localY + look.x * localZ;
            double offsetY = up.y * localY + look.y * localZ;
            double offsetZ = up.z * localY + look.z * localZ;
            
            double worldX = baseX + offsetX;
            double worldY = baseY + offsetY;
            double worldZ = baseZ + offsetZ;
            
            m_90584_(worldX, worldY, worldZ);
        } else {
            // Third-person modes: Position camera behind drone
            double posX = mc.f_91074_.m_20185_();
            double posY = mc.f_91074_.m_20186_();
            double posZ = mc.f_91074_.m_20189_();
            
            Vector3f look = physics.getDroneLook();
            float distance = 4.0f;
            
            // Offset behind drone based on forward direction
            double camX = posX - look.x * distance;
            double camY = posY - look.y * distance;
            double camZ = posZ - look.z * distance;
            
            m_90584_(camX, camY, camZ);
        }
    }

    @Unique
    private static Optional<DroneEntity> meltanor$findDroneById(UUID droneId) {
        Minecraft mc = Minecraft.m_91087_();
        // With no client world loaded, no drone can be found.
        if (mc.f_91073_ == null) {
            return Optional.empty();
        }
        
        // Linear search through all entities
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof DroneEntity drone && drone.m_20148_().equals(droneId)) {
                return Optional.of(drone);
            }
        }
        return Optional.empty();
    }
}
