/*
 * Draws a small two-box textured model at a stored anchor point for each eligible drone, once per
 * frame after entities are rendered. onRenderLevel picks which drones to draw and passes each to
 * renderForDrone. renderForDrone sets up a camera-relative pose, lighting and fade alpha, then
 * builds both boxes through renderBox, quad and vertex, which write into one vertex consumer. Once
 * a liftoff tick is recorded, the model switches to a second render type and fades out over
 * FADE_TICKS ticks, after which it is no longer drawn.
 */
package com.meltanor.client.renderer;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT)
public class KirpichikiRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("meltanor", "textures/entity/fpv_7d.png");
    /**
     * Number of ticks after liftoff over which alpha falls linearly from 1 to 0. From this tick
     * count on, renderForDrone returns without drawing.
     */
    private static final int FADE_TICKS = 140;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages, and only this one draws, so each drone is drawn once
        // per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partialTick = event.getPartialTick();
        Vec3 camPos = event.getCamera().m_90583_();
        // Only DroneEntity instances are considered, and every other entity is skipped.
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof DroneEntity drone)) continue;
            // A thermal drone is skipped only when the local player is in first-person view and
            // that drone is the player's active drone. In third person, or for any other drone, it
            // is still drawn.
            if (drone.isThermal() && mc.f_91074_ != null
                    && mc.f_91066_.m_92176_() == net.minecraft.client.CameraType.FIRST_PERSON) {
                // An empty Optional, meaning the player has no active drone, counts as not active.
                boolean isActive = FPVMod.getActiveDroneId(mc.f_91074_.m_20148_())
                        .map(id -> id.equals(drone.m_20148_())).orElse(false);
                if (isActive) continue;
            }
            renderForDrone(drone, partialTick, camPos, event.getPoseStack());
        }
    }

    private static void renderForDrone(DroneEntity drone, float partialTick, Vec3 camPos, PoseStack poseStack) {
        if (!drone.isKirpichikiEligible()) return;

        // Fade example: with liftoff recorded at tick 100 and ticks at 170, fadeTicks is 70 and
        // alpha is 1 - 70/140 = 0.5. At tick 240, fadeTicks reaches 140 and nothing is drawn. A
        // negative liftoff tick means no fade, so alpha stays at 1.
        int ticks = drone.getMotorsArmedTicks();
        int liftoffTick = drone.getKirpichikiLiftoffTick();
        boolean fading = liftoffTick >= 0;
        int fadeTicks = fading ? (ticks - liftoffTick) : 0;
        if (fadeTicks >= FADE_TICKS) return;
        float fadeAlpha = fading ? (1.0f - fadeTicks / (float) FADE_TICKS) : 1.0f;
        double ax = drone.getKirpichikiAnchorX();
        double ay = drone.getKirpichikiAnchorY();
        double az = drone.getKirpichikiAnchorZ();
        poseStack.m_85836_();
        // The anchor is offset by the camera position, so vertices are placed relative to the
        // camera. The model stays at the anchor and does not follow the drone's current position.
        poseStack.m_85837_(ax - camPos.f_82479_, ay - camPos.f_82480_, az - camPos.f_82481_);
        // Turns the whole model by the drone's negated f_20883_ about Axis.f_252436_.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-drone.f_20883_));
        BlockPos lightPos = BlockPos.m_274561_(ax, ay, az);
        // Light is sampled once, at the anchor's block, and applied to every vertex of both boxes.
        int light = LevelRenderer.m_109541_(drone.m_9236_(), lightPos);
        Minecraft mcInst = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffer = mcInst.m_91269_().m_110104_();
        // The render type depends on fading. The same choice must be repeated at the m_109912_
        // call below, so the buffer that is finished is the one these vertices went into.
        com.mojang.blaze3d.vertex.VertexConsumer vc = fading
                ? buffer.m_6299_(RenderType.m_110473_(TEXTURE))
                : buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        // Model coordinates are given in sixteenths, so a box of 3×3×7 units becomes
        // 0.1875×0.1875×0.4375.
        float s = 0.0625f;
        poseStack.m_85836_();
        // Translating to the pivot, rotating, then translating back turns the box about the pivot
        // (-5.11732, 1.25, -0.42388). In x and z, that pivot is the centre of the box below.
        poseStack.m_252880_(-5.11732f * s, 1.25f * s, -0.42388f * s);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-7.5f));
        poseStack.m_252880_(5.11732f * s, -1.25f * s, 0.42388f * s);
        // The left box spans x from -6.61732 to -3.61732 and z from -3.92388 to 3.07612. Each face
        // gets its own UV rectangle, and the down face's negative height flips it vertically.
        renderBox(poseStack, vc, light, fadeAlpha,
                -6.61732f * s, 0.0f * s, -3.92388f * s,
                3.0f * s, 3.0f * s, 7.0f * s,
                0.0625f, 0.3984375f, 0.0234375f, 0.0234375f, 0.0f, 0.3984375f, 0.0546875f, 0.0234375f,
                0.0625f, 0.4296875f, 0.0234375f, 0.0234375f, 0.0f, 0.3984375f, 0.0546875f, 0.0234375f,
                0.0f, 0.4296875f, 0.0234375f, 0.0546875f, 0.03125f, 0.484375f, 0.0234375f, -0.0546875f);
        poseStack.m_85849_();
        poseStack.m_85836_();
        // This is the mirror of the first box: its pivot is at x +5.11732 and the turn is 15.
        poseStack.m_252880_(5.11732f * s, 1.25f * s, -0.42388f * s);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(15.0f));
        poseStack.m_252880_(-5.11732f * s, -1.25f * s, 0.42388f * s);
        // The box spans x from 3.61732 to 6.61732. Negative UV widths on the four side faces
        // mirror the texture horizontally relative to the left box.
        renderBox(poseStack, vc, light, fadeAlpha,
                3.61732f * s, 0.0f * s, -3.92388f * s,
                3.0f * s, 3.0f * s, 7.0f * s,
                0.0859375f, 0.3984375f, -0.0234375f, 0.0234375f, 0.0546875f, 0.3984375f, -0.0546875f, 0.0234375f,
                0.0859375f, 0.4296875f, -0.0234375f, 0.0234375f, 0.0546875f, 0.3984375f, -0.0546875f, 0.0234375f,
                0.0234375f, 0.4296875f, -0.0234375f, 0.0546875f, 0.0546875f, 0.484375f, -0.0234375f, -0.0546875f);
        poseStack.m_85849_();
        // Finishing the batch here draws this drone's vertices before the next drone or the next
        // render type is used.
        buffer.m_109912_(fading ? RenderType.m_110473_(TEXTURE) : RenderType.m_110458_(TEXTURE));
        // Matches the m_85836_ made before the anchor translation, so the caller's pose is left as
        // it was.
        poseStack.m_85849_();
    }

    /**
     * Emits the six faces of an axis-aligned box from corner (x, y, z) with size (w, h, d). Faces
     * are emitted in the order north, south, east, west, up, down. Each face takes a UV origin and
     * a UV extent from its own group of four parameters.
     */
    private static void renderBox(PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer vc, int light, float alpha,
                                   float x, float y, float z, float w, float h, float d,
                                   float nu, float nv, float nuw, float nvh,
                                   float eu, float ev, float euw, float evh,
                                   float su, float sv, float suw, float svh,
                                   float wu, float wv, float wuw, float wvh,
                                   float uu, float uv, float uuw, float uvh,
                                   float du, float dv, float duw, float dvh) {
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();
        int overlay = OverlayTexture.f_118083_;
        // On the side faces, the top edge (y + h) maps to v and the bottom edge maps to v plus the
        // face's height. The normal points out of the face along one axis.
        quad(vc, mat, norm, light, overlay, alpha, 0, 0, -1, x + w, y, z, nu, nv + nvh, x + w, y + h, z, nu, nv, x, y + h, z, nu + nuw, nv, x, y, z, nu + nuw, nv + nvh);
        quad(vc, mat, norm, light, overlay, alpha, 0, 0, 1, x, y, z + d, su, sv + svh, x, y + h, z + d, su, sv, x + w, y + h, z + d, su + suw, sv, x + w, y, z + d, su + suw, sv + svh);
        quad(vc, mat, norm, light, overlay, alpha, 1, 0, 0, x + w, y, z + d, eu, ev + evh, x + w, y + h, z + d, eu, ev, x + w, y + h, z, eu + euw, ev, x + w, y, z, eu + euw, ev + evh);
        quad(vc, mat, norm, light, overlay, alpha, -1, 0, 0, x, y, z, wu, wv + wvh, x, y + h, z, wu, wv, x, y + h, z + d, wu + wuw, wv, x, y, z + d, wu + wuw, wv + wvh);
        quad(vc, mat, norm, light, overlay, alpha, 0, 1, 0, x, y + h, z, uu, uv, x, y + h, z + d, uu, uv + uvh, x + w, y + h, z + d, uu + uuw, uv + uvh, x + w, y + h, z, uu + uuw, uv);
        quad(vc, mat, norm, light, overlay, alpha, 0, -1, 0, x, y, z + d, du, dv, x, y, z, du, dv + dvh, x + w, y, z, du + duw, dv + dvh, x + w, y, z + d, du + duw, dv);
    }

    /**
     * Writes one quad as four vertices in the given order, all sharing one face normal.
     */
    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f mat, Matrix3f norm, int light, int overlay, float alpha,
                             float nx, float ny, float nz,
                             float x1, float y1, float z1, float u1, float v1,
                             float x2, float y2, float z2, float u2, float v2,
                             float x3, float y3, float z3, float u3, float v3,
                             float x4, float y4, float z4, float u4, float v4) {
        vertex(vc, mat, norm, light, overlay, alpha, nx, ny, nz, x1, y1, z1, u1, v1);
        vertex(vc, mat, norm, light, overlay, alpha, nx, ny, nz, x2, y2, z2, u2, v2);
        vertex(vc, mat, norm, light, overlay, alpha, nx, ny, nz, x3, y3, z3, u3, v3);
        vertex(vc, mat, norm, light, overlay, alpha, nx, ny, nz, x4, y4, z4, u4, v4);
    }

    /**
     * The colour is white, so the texture shows unchanged and only alpha varies. The position goes
     * through the pose matrix, and the normal goes through the pose's 3×3 matrix, so both follow
     * the rotations applied above.
     */
    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f mat, Matrix3f norm, int light, int overlay,
                               float alpha, float nx, float ny, float nz,
                               float x, float y, float z, float u, float v) {
        vc.m_252986_(mat, x, y, z)
                .m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(norm, nx, ny, nz)
                .m_5752_();
    }
}
