package com.meltanor.client.thermal;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.PilotBodyEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.physics.PhysicsState;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Depth of Field blur pass — two-pass separable blur driven by scene depth.
 *
 * When focus mode is enabled, applies a two-pass separable blur
 * (horizontal + vertical) using the depth texture and the current focus distance.
 *
 * Uses a 2-pass approach via intermediate FBO:
 *   Pass 1 (horizontal): input → intermediateFBO
 *   Pass 2 (vertical):   intermediateFBO → output
 *
 * When focus mode is disabled: pass-through via plain blit.
 */
@OnlyIn(Dist.CLIENT)
public class DepthOfFieldPass implements PostProcessPass {
    private static final Logger LOGGER = LoggerFactory.getLogger(DepthOfFieldPass.class);

    private static ShaderInstance shader;

    // Far/near autofocus bounds
    private static final float MAX_FOCUS_DISTANCE = 256f; // effectively infinity
    /**
     * The autofocus target is clamped to [2, 256] blocks. 256 is also the ray length, so a miss
     * focuses at 256.
     */
    private static final float MIN_FOCUS_DISTANCE = 2f;

    // Exponential smoothing speed for autofocus (per second).
    private static final float FOCUS_LERP_SPEED = 30f;

    // Default aperture
    private static final float APERTURE = 0.04f;

    // State for smooth autofocus (mutable — updated each frame from raycast)
    private float currentFocusDistance = 20f;

    /**
     * Intermediate texture for 2-pass separable blur.
     * Resolution follows the input resolution.
     */
    private RenderTarget intermediateFBO;
    /**
     * The size the intermediate target was built for. Any mismatch with the input forces a
     * rebuild.
     */
    private int fboW, fboH;

    /**
     * Depth texture ID captured by cacheDepthTexture().
     * Used by apply() in preference to querying the main target.
     */
    private int cachedDepthTexId = -1;

    /** Timestamp of last updateFocusDistance() call — for exponential smoothing dt. */
    private long lastUpdateNanos = 0L;

    /**
     * Returns the pass name.
     *
     * @return "depth_of_field"
     */
    @Override
    public String getName() {
        return "depth_of_field";
    }

    /** Called from mod event bus: register the depth_of_field post shader. */
    public static void registerShader(RegisterShadersEvent event) {
        try {
            ShaderInstance newShader = new ShaderInstance(
                    event.getResourceProvider(),
                    new ResourceLocation("meltanor", "post/depth_of_field"),
                    DefaultVertexFormat.f_85817_
            );
            event.registerShader(newShader, inst -> shader = inst);
            LOGGER.info("Registered depth_of_field post shader");
        } catch (IOException e) {
            LOGGER.error("Failed to register depth_of_field shader", e);
        }
    }

    /**
     * Returns the registered depth_of_field shader instance.
     *
     * @return The shader, or null if not yet registered.
     */
    public static ShaderInstance getShader() { return shader; }

    /**
     * Capture depth texture ID from the main render target.
     */
    public void cacheDepthTexture() {
        // Runs separately from apply(). The cached ID stays in place until cleanup() resets it to
        // -1.
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget mainTarget = mc.m_91385_();
        if (mainTarget != null) {
            cachedDepthTexId = mainTarget.m_83980_();
        }
    }

    /**
     * Apply two-pass separable depth-of-field blur.
     *
     * When focus mode is OFF or shader unavailable: plain blit (pass-through).
     *
     * Pass 1: input → intermediateFBO (direction dir=(1,0), horizontal blur)
     * Pass 2: intermediateFBO → output (direction dir=(0,1), vertical blur)
     *
     * Both passes share the same shader with different 'direction' uniform values.
     * Autofocus: raycast to center of screen, smooth-lerp toward hit distance.
     *
     * @param input  Source render target (full screen, current scene color)
     * @param output Destination render target (final composite output)
     * @param ctx    Per-frame context (receives the current focus distance)
     */
    @Override
    public void apply(RenderTarget input, RenderTarget output, PostProcessContext ctx) {
        // Pass-through when shader unavailable or focus mode is OFF
        if (shader == null || ThermalState.getInstance().getFocusMode() == FocusMode.OFF) {
            // In this branch the focus distance is neither updated nor published to ctx.
            FullscreenQuad.blit(input, output, GL11.GL_NEAREST);
            return;
        }

        // Update currentFocusDistance (autofocus with smoothing, or manual)
        updateFocusDistance();

        // Expose current focus distance to later passes
        ctx.setFocusDistance(currentFocusDistance);

        // Lazy-init intermediate FBO at input resolution
        ensureIntermediateFBO(input.f_83915_, input.f_83916_);
        // If creation failed, the input is copied through rather than drawing into a null target.
        if (intermediateFBO == null) {
            FullscreenQuad.blit(input, output, GL11.GL_NEAREST);
            return;
        }

        // Use cached depth texture
        int depthTexId = cachedDepthTexId;
        // IDs <= 0 count as missing: 0 is the GL null texture and -1 means nothing is cached.
        if (depthTexId <= 0) {
            // Fallback: try to get from main target if cache not set
            Minecraft mc = Minecraft.m_91087_();
            RenderTarget mainTarget = mc.m_91385_();
            depthTexId = (mainTarget != null) ? mainTarget.m_83980_() : -1;
        }

        // If no depth texture, pass through without DoF
        if (depthTexId <= 0) {
            FullscreenQuad.blit(input, output, GL11.GL_NEAREST);
            return;
        }

        // far is m_193772_() * 64, so a value of 12 gives 768.
        Minecraft mc = Minecraft.m_91087_();

        // Near clip plane
        final float near = 0.05f;

        // Far clip: render distance in chunks * 16 blocks * 4
        final float far = mc.f_91066_.m_193772_() * 16f * 4f;

        // Pass 1: horizontal blur (input → intermediateFBO)
        Uniform uDir        = shader.m_173348_("direction");
        Uniform uTexSize    = shader.m_173348_("texSize");
        Uniform uFocusDist  = shader.m_173348_("focusDistance");
        Uniform uAperture   = shader.m_173348_("aperture");
        Uniform uNearPlane  = shader.m_173348_("nearPlane");
        Uniform uFarPlane   = shader.m_173348_("farPlane");

        // Both passes get the same size because the intermediate target always matches the input
        // resolution.
        float w = input.f_83915_;
        float h = input.f_83916_;

        if (uDir != null)        uDir.m_7971_(1.0f, 0.0f);     // horizontal pass
        if (uTexSize != null)    uTexSize.m_7971_(w, h);
        if (uFocusDist != null)  uFocusDist.m_5985_(currentFocusDistance);
        if (uAperture != null)   uAperture.m_5985_(APERTURE);
        if (uNearPlane != null)  uNearPlane.m_5985_(near);
        if (uFarPlane != null)   uFarPlane.m_5985_(far);

        // Bind depth texture to sampler1 for shader depth sampling
        RenderSystem.setShaderTexture(1, depthTexId);

        // Pass 2 reads what pass 1 writes here, so the two draws cannot swap order.
        FullscreenQuad.draw(input, intermediateFBO, shader);

        // Pass 2: vertical blur (intermediateFBO → output)
        if (uDir != null)        uDir.m_7971_(0.0f, 1.0f);     // vertical pass

        // Rebind depth texture for second pass
        RenderSystem.setShaderTexture(1, depthTexId);

        // Only direction changed since pass 1. The other uniforms keep the values set above.
        FullscreenQuad.draw(intermediateFBO, output, shader);
    }

    /**
     * Update currentFocusDistance based on mode (AUTO/MANUAL).
     *
     * Manual mode: focus = ThermalState.getManualFocusDistance(), set directly
     * Autofocus mode: raycast along active camera look ray, then lerp toward target:
     *   currentFocusDistance += (targetDistance - currentFocusDistance) * (1 - exp(-FOCUS_LERP_SPEED * dt))
     */
    private void updateFocusDistance() {
        ThermalState state = ThermalState.getInstance();

        // Manual mode: use manualFocusDistance directly, skip autofocus
        if (state.getFocusMode() == FocusMode.MANUAL) {
            // Manual focus applies at once without smoothing and leaves lastUpdateNanos untouched.
            // Returning to auto therefore smooths over the full elapsed time, capped at 0.1 s.
            currentFocusDistance = state.getManualFocusDistance();
            return;
        }

        // Determine autofocus target distance via raycast
        Minecraft mc = Minecraft.m_91087_();
        // With no player or level, both the previous focus and the timestamp are kept.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return; // no-op — keep current focus distance
        }

        java.util.UUID playerId = mc.f_91074_.m_20148_();
        PhysicsState physics = FPVMod.getPhysicsState(playerId);
        java.util.Optional<UUID> activeDroneId = FPVMod.getActiveDroneId(playerId);

        Vec3 eyePos;
        Vec3 lookDir;

        // First-person FPV mode: drone is active AND physics is available
        if (physics != null && activeDroneId.isPresent()) {
            // Reconstruct camera look direction from drone orientation + camera tilt angle
            eyePos = mc.f_91063_.m_109153_().m_90583_();
            // The ray is the drone's forward vector rotated about its left axis by the negated
            // camera angle. Degrees * 0.017453292 gives radians, so 30 becomes about 0.5236.
            Vector3f droneLook  = physics.getDroneLook();
            physics.getDroneUp();
            Vector3f droneLeft  = physics.getDroneLeft();
            float cameraAngle   = FpvConfig.getDefaultAngle();
            Quaternionf cameraRot = new Quaternionf().rotationAxis(
                    -cameraAngle * 0.017453292f, droneLeft);
            Vector3f cameraLook = cameraRot.transform(new Vector3f(droneLook));
            // Normalized so endPos lies exactly MAX_FOCUS_DISTANCE from the eye.
            lookDir = new Vec3(cameraLook.x, cameraLook.y, cameraLook.z).m_82541_();
        } else {
            // Third-person or non-FPV mode: use the camera's look direction.
            eyePos = mc.f_91063_.m_109153_().m_90583_();

            // Both branches use the camera's look vector. Only the non-drone branch requires a
            // camera entity.
            Optional<DroneEntity> droneOpt = FPVMod.getActiveDrone(playerId);
            if (droneOpt.isPresent()) {
                // Third-person drone mode: use camera's look vector directly
                lookDir = new Vec3(mc.f_91063_.m_109153_().m_253058_().x,
                        mc.f_91063_.m_109153_().m_253058_().y,
                        mc.f_91063_.m_109153_().m_253058_().z);
            } else {
                // Non-drone view: requires a camera entity, uses camera's look vector
                Entity cameraEntity = mc.f_91075_;
                // Returns without touching focus or timestamp.
                if (cameraEntity == null) return; // no-op — no camera entity
                lookDir = new Vec3(mc.f_91063_.m_109153_().m_253058_().x,
                        mc.f_91063_.m_109153_().m_253058_().y,
                        mc.f_91063_.m_109153_().m_253058_().z);
            }
        }

        // Raycast: find where the look ray hits a block surface (solid terrain)
        Vec3 endPos = eyePos.m_82549_(lookDir.m_82490_(MAX_FOCUS_DISTANCE));
        // The block ray tests outline shapes, ignores fluids, and uses the player as the context
        // entity.
        BlockHitResult blockHit = mc.f_91073_.m_45547_(new ClipContext(
                eyePos, endPos,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                mc.f_91074_));
        // A miss counts as the full MAX_FOCUS_DISTANCE.
        float blockDist = (blockHit.m_6662_() == HitResult.Type.BLOCK)
                ? (float) eyePos.m_82554_(blockHit.m_82450_())
                : MAX_FOCUS_DISTANCE;

        // Entity-aware focus: also raycast for entities.
        // Take the NEARER of block surface and entity hit; entity hits closer than
        // MIN_FOCUS_DISTANCE are ignored.
        float targetDistance = blockDist;
        // Exclude the active drone from entity hits.
        // Also exclude the drone linked to FPV goggles worn in the helmet slot
        UUID excludeDroneId = activeDroneId.orElse(null);
        // At most one drone is excluded: the active one, or else the one linked to goggles worn on
        // the head. With neither, no drone is excluded by ID.
        if (excludeDroneId == null) {
            ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
            if (helmet.m_41720_() instanceof FpvGogglesItem) {
                Optional<UUID> linked = FpvGogglesItem.getLinkedDroneId(helmet);
                if (linked.isPresent()) excludeDroneId = linked.get();
            }
        }
        final UUID droneToExclude = excludeDroneId;
        // Candidate entities come from a box spanning the whole ray, grown by 1 block on each
        // side.
        AABB searchBox = new AABB(eyePos, endPos).m_82400_(1.0);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(
                mc.f_91074_, eyePos, endPos, searchBox,
                e -> !e.m_5833_() && e.m_6087_()
                        && (droneToExclude == null || !e.m_20148_().equals(droneToExclude))
                        && !(e instanceof PilotBodyEntity), // skip pilot body entities
                65536.0);
        if (entityHit != null) {
            float entityDist = (float) eyePos.m_82554_(entityHit.m_82450_());
            // Entity hits closer than 2 blocks are dropped, not clamped, so the block distance
            // stands.
            if (entityDist >= MIN_FOCUS_DISTANCE) {
                targetDistance = Math.min(targetDistance, entityDist);
            }
        }
        // Covers block hits closer than 2 blocks.
        targetDistance = Math.max(targetDistance, MIN_FOCUS_DISTANCE);

        // Compute dt for exponential smoothing
        long now = System.nanoTime();
        float dt;
        // The first call assumes 1/60 s.
        if (lastUpdateNanos == 0L) {
            // First frame: assume 60fps
            dt = 1.0f / 60.0f;
        } else {
            // After a pause, the 0.1 s cap limits alpha to 1 - e^-3 ≈ 0.95 instead of a full jump.
            dt = (float)(now - lastUpdateNanos) / 1_000_000_000f;  // nanos → seconds
            // Clamp dt to avoid instability from long pauses
            dt = Math.min(dt, 0.1f);
        }
        lastUpdateNanos = now;

        // Exponential smoothing toward the target distance
        float alpha = 1.0f - (float) Math.exp(-FOCUS_LERP_SPEED * dt);
        // At 30/s and 60 fps, alpha = 1 - e^-0.5 ≈ 0.39 per frame, which covers about 95% of a
        // step within 0.1 s.
        currentFocusDistance += (targetDistance - currentFocusDistance) * alpha;
    }

    /**
     * Lazy-init the intermediate FBO for 2-pass separable blur.
     * Recreated when resolution changes.
     *
     * @param w Target width in pixels
     * @param h Target height in pixels
     */
    private void ensureIntermediateFBO(int w, int h) {
        // The existing target is reused while the size is unchanged.
        if (intermediateFBO != null && fboW == w && fboH == h) return;

        if (intermediateFBO != null) {
            // The old target is released before being replaced at the new size.
            intermediateFBO.m_83930_();
        }

        // The size is recorded even if creation fails. The null check at the top still forces a
        // retry next frame.
        fboW = w;
        fboH = h;
        try {
            intermediateFBO = new TextureTarget(w, h, false, Minecraft.f_91002_);
            intermediateFBO.m_83931_(0f, 0f, 0f, 1f);
        } catch (Exception e) {
            LOGGER.error("Failed to create DoF intermediate FBO", e);
            intermediateFBO = null;
        }
    }

    /**
     * Get the current smoothed focus distance (for debugging or HUD display).
     *
     * @return Current focus distance in blocks.
     */
    public float getCurrentFocusDistance() {
        return currentFocusDistance;
    }

    @Override
    public void cleanup() {
        if (intermediateFBO != null) {
            intermediateFBO.m_83930_();
            intermediateFBO = null;
        }
        // With these reset, the next autofocus uses a fresh depth lookup and the 1/60 s
        // first-frame dt.
        cachedDepthTexId = -1;
        lastUpdateNanos = 0L;
    }
}
