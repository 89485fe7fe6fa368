/*
 * Draws translucent blur discs over the four rotors of every drone entity in the client world once
 * per frame, at the stage after translucent blocks. onRenderLevel filters drones and turns a
 * throttle estimate into a fade alpha, renderBlurDiscs places and orients the drone relative to
 * the camera, and renderDisc writes two quads per rotor through vertex. Throttle comes from the
 * local controller for the player's own armed drone and from fixed levels for other drones. The
 * geometry tables PIVOTS, UP_UVS and DOWN_UVS are indexed together, one row per rotor.
 */
package com.meltanor.client.renderer;

import com.meltanor.FPVMod;
import com.meltanor.client.ControllerReader;
import com.meltanor.entity.DroneEntity;
import com.meltanor.physics.PhysicsState;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT)
public class BlurDiscRenderer {

    private static final ResourceLocation TEXTURE = new ResourceLocation("meltanor", "textures/entity/fpv_7d.png");

    /**
     * Throttle below PROP_FADE_START draws nothing, and throttle above PROP_FADE_END draws at full
     * alpha; between them alpha rises linearly over the 0.3-wide band.
     */
    private static final float PROP_FADE_START = 0.25f;
    private static final float PROP_FADE_END = 0.55f;

    /**
     * Scale from model pixel units to blocks, 1/16, so 16 model units span one block.
     */
    private static final float S = 0.0625f;
    /**
     * Half the side of each square disc in model units, so each disc is 8.5 units (0.53125 blocks)
     * wide.
     */
    private static final float HALF = 4.25f;
    private static final float DISC_Y = 4.25f;

    // Subclass only to reach the protected render state shards.
    private static class Access extends RenderStateShard {
        /**
         * The constructor only satisfies the superclass and is never called; the class exists for
         * the static BLUR_RT field.
         */
        private Access() { super("dummy", () -> {}, () -> {}); }

        /**
         * Built once on first use of Access and shared by every drone and every frame;
         * renderBlurDiscs writes all four rotors into this one render type.
         */
        static final RenderType BLUR_RT = RenderType.m_173215_(
            "meltanor_blur_no_depth",
            DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS,
            256, true, true,
            RenderType.CompositeState.m_110628_()
                .m_173292_(f_173065_)
                .m_173290_(new RenderStateShard.TextureStateShard(
                    new ResourceLocation("meltanor", "textures/entity/fpv_7d.png"), false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110115_)
                .m_110691_(true)
        );
    }

    /**
     * Rotor centres in model units, mirrored in x and z so the four rows form a rectangle around
     * the drone's origin.
     */
    private static final float[][] PIVOTS = {
        {-5.47049f, 3.75f, -5.74002f},
        { 5.47049f, 3.75f, -5.74002f},
        {-5.47049f, 3.75f,  5.74002f},
        { 5.47049f, 3.75f,  5.74002f},
    };

    /**
     * Per rotor: u, v, width and height in a 32-unit texture space; negative sizes flip the image
     * so each corner disc mirrors its neighbour.
     */
    private static final float[][] UP_UVS = {
        {16,     16,     -5.25f, -5.25f},
        {10.75f, 16,      5.25f, -5.25f},
        {16,     10.75f, -5.25f,  5.25f},
        {10.75f, 10.75f,  5.25f,  5.25f},
    };

    /**
     * Same layout as UP_UVS for the downward face, with twice the extent and its own flip signs.
     */
    private static final float[][] DOWN_UVS = {
        {32,   21.5f, -10.5f, 10.5f},
        {21.5f, 21.5f,  10.5f, 10.5f},
        {32,   32,     -10.5f, -10.5f},
        {21.5f, 32,      10.5f, -10.5f},
    };

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Other stages return at once so the discs are drawn a single time per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        float partialTick = event.getPartialTick();
        Vec3 camPos = event.getCamera().m_90583_();

        for (Entity entity : mc.f_91073_.m_104735_()) {
            // Skips the player's own thermal drone only while the camera is in first person.
            if (!(entity instanceof DroneEntity drone)) continue;
            // Skip own thermal drone while viewing in first person
            if (drone.isThermal() && mc.f_91074_ != null
                    && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON
                    && FPVMod.getActiveDroneId(mc.f_91074_.m_20148_()).map(id -> id.equals(drone.m_20148_())).orElse(false)) {
                continue;
            }

            float throttle = getThrottleNormalized(drone);

            // Armed but uncontrolled drones report 0.15 here, so they never get discs.
            if (throttle < PROP_FADE_START) continue;

            float blurAlpha;
            if (throttle > PROP_FADE_END) {
                blurAlpha = 1.0f;
            } else {
                // Example: throttle 0.4 gives (0.4 - 0.25) / 0.3 = 0.5 alpha.
                blurAlpha = (throttle - PROP_FADE_START) / (PROP_FADE_END - PROP_FADE_START);
            }

            renderBlurDiscs(drone, partialTick, camPos, event.getPoseStack(), throttle, blurAlpha);
        }
    }

    private static void renderBlurDiscs(DroneEntity drone, float partialTick, Vec3 camPos,
                                        PoseStack poseStack, float throttle, float blurAlpha) {
        // Position starts from the drone entity's fields and partialTick; for the local drone it
        // is replaced below.
        double dx = Mth.m_14139_(partialTick, drone.f_19790_, drone.m_20185_());
        double dy = Mth.m_14139_(partialTick, drone.f_19791_, drone.m_20186_());
        double dz = Mth.m_14139_(partialTick, drone.f_19792_, drone.m_20189_());

        Minecraft mc = Minecraft.m_91087_();
        PhysicsState physics = mc.f_91074_ != null
                ? FPVMod.getPhysicsState(mc.f_91074_.m_20148_())
                : null;
        // Local means the drone is the player's active drone and a physics state exists for the
        // player; only then is physics dereferenced below.
        boolean isLocal = physics != null && mc.f_91074_ != null
                && FPVMod.getActiveDroneId(mc.f_91074_.m_20148_()).map(id -> id.equals(drone.m_20148_())).orElse(false);

        if (isLocal) {
            // For the local drone the position comes from the player entity's fields instead of
            // the drone's.
            dx = Mth.m_14139_(partialTick, mc.f_91074_.f_19790_, mc.f_91074_.m_20185_());
            dy = Mth.m_14139_(partialTick, mc.f_91074_.f_19791_, mc.f_91074_.m_20186_());
            dz = Mth.m_14139_(partialTick, mc.f_91074_.f_19792_, mc.f_91074_.m_20189_());
        }

        poseStack.m_85836_();
        // Translating by position minus camera keeps the vertices camera-relative, as the event's
        // pose stack expects.
        poseStack.m_85837_(dx - camPos.f_82479_, dy - camPos.f_82480_, dz - camPos.f_82481_);

        if (isLocal) {
            // Build orientation from the local physics basis vectors
            org.joml.Vector3f look = physics.getDroneLook();
            org.joml.Vector3f up = physics.getDroneUp();
            org.joml.Vector3f left = physics.getDroneLeft();
            // JOML's mRC setters take column then row, so column 0 is -left, column 1 is up and
            // column 2 is -look: model x maps to the drone's right, y to up and z opposite the
            // look vector. setFromNormalized relies on these three vectors being unit length and
            // perpendicular.
            org.joml.Matrix3f rot = new org.joml.Matrix3f();
            rot.m00(-left.x);  rot.m01(-left.y);  rot.m02(-left.z);
            rot.m10(up.x);     rot.m11(up.y);     rot.m12(up.z);
            rot.m20(-look.x);  rot.m21(-look.y);  rot.m22(-look.z);
            org.joml.Quaternionf quat = new org.joml.Quaternionf().setFromNormalized(rot);
            poseStack.m_252781_(quat);
        } else if (drone.isBeingControlled()) {
            org.joml.Quaternionf quat = drone.getRemoteOrientation(partialTick);
            poseStack.m_252781_(quat);
        } else {
            // Drones with neither local physics nor remote orientation fall back to yaw, pitch and
            // roll from entity fields; the order of the three rotations matters, as yaw is applied
            // before pitch and pitch before roll.
            float yaw = Mth.m_14189_(partialTick, drone.f_20884_, drone.f_20883_);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));

            float pitch = Mth.m_14179_(partialTick, drone.f_19860_, drone.m_146909_());
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));

            float roll = drone.getDroneRoll(partialTick);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        }

        // Light is sampled a quarter block above the drone's position.
        BlockPos lightPos = BlockPos.m_274561_(dx, dy + 0.25, dz);
        int light = LevelRenderer.m_109541_(drone.m_9236_(), lightPos);
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffer.m_6299_(Access.BLUR_RT);

        // Zero makes renderDisc skip its rotation, so the discs stay fixed in the drone frame.
        float discRotY = 0;

        for (int i = 0; i < 4; i++) {
            renderDisc(poseStack, vc, light, blurAlpha,
                PIVOTS[i], UP_UVS[i], DOWN_UVS[i], discRotY);
        }

        // All four discs are written before the buffer is handed the render type again, then the
        // pose entry opened above is closed.
        buffer.m_109912_(Access.BLUR_RT);
        poseStack.m_85849_();
    }

    private static void renderDisc(PoseStack poseStack, VertexConsumer vc, int light, float alpha,
                                   float[] pivot, float[] upUV, float[] downUV, float rotY) {
        // Rotation about the rotor's own centre: translate to the pivot, rotate, translate back;
        // with rotY 0 the two translations cancel.
        poseStack.m_85836_();
        float px = pivot[0] * S, py = pivot[1] * S, pz = pivot[2] * S;
        poseStack.m_252880_(px, py, pz);
        if (rotY != 0) poseStack.m_252781_(Axis.f_252436_.m_252977_(rotY));
        poseStack.m_252880_(-px, -py, -pz);

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();

        int overlay = OverlayTexture.f_118083_;
        // Every disc sits at 4.25 units, 0.265625 blocks, above the origin regardless of the
        // pivot's y.
        float y = (4.0f + 0.25f) * S;

        // Example for rotor 0: x0 = (-5.47049 - 4.25) / 16 ≈ -0.6075 and x1 = (-5.47049 + 4.25) /
        // 16 ≈ -0.0763.
        float x0 = (pivot[0] - HALF) * S;
        float z0 = (pivot[2] - HALF) * S;
        float x1 = (pivot[0] + HALF) * S;
        float z1 = (pivot[2] + HALF) * S;

        // Example for rotor 0: u runs from 16/32 = 0.5 to 10.75/32 ≈ 0.336, so the image is
        // flipped horizontally.
        float uU0 = upUV[0] / 32f, vU0 = upUV[1] / 32f;
        float uU1 = (upUV[0] + upUV[2]) / 32f, vU1 = (upUV[1] + upUV[3]) / 32f;

        float uD0 = downUV[0] / 32f, vD0 = downUV[1] / 32f;
        float uD1 = (downUV[0] + downUV[2]) / 32f, vD1 = (downUV[1] + downUV[3]) / 32f;

        // Upward-facing quad
        vertex(vc, pose, normal, light, overlay, alpha, 0, 1, 0, x0, y, z0, uU0, vU0);
        // Both quads share the same four positions, so the disc has no thickness; the reversed
        // corner order on the second quad makes it face down.
        vertex(vc, pose, normal, light, overlay, alpha, 0, 1, 0, x0, y, z1, uU0, vU1);
        vertex(vc, pose, normal, light, overlay, alpha, 0, 1, 0, x1, y, z1, uU1, vU1);
        vertex(vc, pose, normal, light, overlay, alpha, 0, 1, 0, x1, y, z0, uU1, vU0);

        // Downward-facing quad
        vertex(vc, pose, normal, light, overlay, alpha, 0, -1, 0, x1, y, z0, uD0, vD0);
        vertex(vc, pose, normal, light, overlay, alpha, 0, -1, 0, x1, y, z1, uD0, vD1);
        vertex(vc, pose, normal, light, overlay, alpha, 0, -1, 0, x0, y, z1, uD1, vD1);
        vertex(vc, pose, normal, light, overlay, alpha, 0, -1, 0, x0, y, z0, uD1, vD0);

        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, Matrix3f normal,
                               int light, int overlay, float alpha,
                               float nx, float ny, float nz,
                               float x, float y, float z,
                               float u, float v) {
        // Colour is white with the given alpha, so the texture colours pass through unchanged and
        // only opacity fades.
        vc.m_252986_(pose, x, y, z)
            .m_85950_(1.0f, 1.0f, 1.0f, alpha)
            .m_7421_(u, v)
            .m_86008_(overlay)
            .m_85969_(light)
            .m_252939_(normal, nx, ny, nz)
            .m_5752_();
    }

    /**
     * Returns a value in 0 to 1 that onRenderLevel compares against the fade band.
     */
    private static float getThrottleNormalized(DroneEntity entity) {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91074_ != null) {
            boolean isOwn = FPVMod.getActiveDroneId(mc.f_91074_.m_20148_()).map(id -> id.equals(entity.m_20148_())).orElse(false);
            if (isOwn) {
                PhysicsState physics = FPVMod.getPhysicsState(mc.f_91074_.m_20148_());
                if (physics != null && physics.isMotorsArmed()) {
                    // A throttle cut returns 0, so no discs are drawn even while the motors stay
                    // armed.
                    if (physics.isThrottleCut()) return 0.0f;
                    float raw = ControllerReader.getThrottle();
                    // Maps the controller's -1 to 1 range onto 0 to 1 and clamps it; raw 0 gives
                    // 0.5, which onRenderLevel turns into an alpha of about 0.83.
                    return Mth.m_14036_((raw + 1.0f) / 2.0f, 0.0f, 1.0f);
                }
            }
        }

        // Other drones have no throttle input here; 0.7 is above PROP_FADE_END, so any armed,
        // controlled drone shows discs at full alpha.
        if (entity.areMotorsArmed() && entity.isBeingControlled()) {
            return 0.7f;
        }

        if (entity.areMotorsArmed()) {
            return 0.15f;
        }

        return 0.0f;
    }

}
