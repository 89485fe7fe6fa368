package com.meltanor.render;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side renderer for shrapnel ray visualization.
 * Renders the received rays from the explosion point to visualize
 * where shrapnel traveled and which rays hit blocks.
 *
 * Stores the full set of ray data (center + ray ends + hit flags) per explosion.
 */
@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT)
public class ShrapnelDebugRenderer {

    // How long to display each explosion's ray visualization (milliseconds)
    private static final long DISPLAY_DURATION_MS = 20000;

    /**
     * rayHits is indexed in parallel with rayEnds, so it must be at least as long or get(i)
     * throws.
     */
    private record ShrapnelEvent(Vec3 center, List<Vec3> rayEnds, List<Boolean> rayHits, long timestamp) {}

    /**
     * Copy-on-write lets onShrapnelReceived add events while the render loop iterates over a
     * snapshot.
     */
    private static final CopyOnWriteArrayList<ShrapnelEvent> events = new CopyOnWriteArrayList<>();

    /**
     * Called when client-side debug shrapnel data is received.
     * Stores the full event data for rendering.
     */
    public static void onShrapnelReceived(Vec3 center, List<Vec3> rayEnds, List<Boolean> rayHits) {
        // Stamped with wall-clock time on receipt; expiry counts from this moment.
        events.add(new ShrapnelEvent(center, rayEnds, rayHits, System.currentTimeMillis()));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        var mc = Minecraft.m_91087_();

        // Only show debug rays while hitbox rendering is enabled
        if (!mc.m_91290_().m_114377_()) {
            return;
        }

        if (events.isEmpty()) {
            return;
        }

        // Clean up old events
        long now = System.currentTimeMillis();
        // Each event is drawn for 20 s after receipt.
        events.removeIf(e -> now - e.timestamp() > DISPLAY_DURATION_MS);

        if (events.isEmpty()) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        var poseStack = event.getPoseStack();
        var bufferSource = mc.m_91269_().m_110104_();
        var lines = bufferSource.m_6299_(RenderType.f_110371_);

        for (ShrapnelEvent se : events) {
            poseStack.m_85836_();
            // Translates to the explosion center relative to the camera, so ray vertices can be
            // plain offsets from the center.
            poseStack.m_85837_(
                se.center.f_82479_ - cam.f_82479_,
                se.center.f_82480_ - cam.f_82480_,
                se.center.f_82481_ - cam.f_82481_
            );

            var matrix = poseStack.m_85850_().m_252922_();
            var normal = poseStack.m_85850_().m_252943_();

            // Draw each ray as a white line, with a small white box at block hits
            for (int i = 0; i < se.rayEnds.size(); i++) {
                Vec3 end = se.rayEnds.get(i);
                float dx = (float)(end.f_82479_ - se.center.f_82479_);
                float dy = (float)(end.f_82480_ - se.center.f_82480_);
                float dz = (float)(end.f_82481_ - se.center.f_82481_);
                float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                // A zero-length ray gets the normal (0, 0, 1) instead of NaN from dividing by
                // zero.
                float nx = len > 0 ? dx / len : 0;
                float ny = len > 0 ? dy / len : 0;
                float nz = len > 0 ? dz / len : 1;

                lines.m_252986_(matrix, 0, 0, 0)
                    .m_85950_(1f, 1f, 1f, 1f)
                    .m_252939_(normal, nx, ny, nz)
                    .m_5752_();
                lines.m_252986_(matrix, dx, dy, dz)
                    .m_85950_(1f, 1f, 1f, 1f)
                    .m_252939_(normal, nx, ny, nz)
                    .m_5752_();

                if (se.rayHits.get(i)) {
                    // The hit marker is a box 0.3 blocks wide, centered on the ray end.
                    LevelRenderer.m_109608_(
                        poseStack, lines,
                        dx - 0.15, dy - 0.15, dz - 0.15,
                        dx + 0.15, dy + 0.15, dz + 0.15,
                        1f, 1f, 1f, 1f);
                }
            }

            poseStack.m_85849_();
        }

        // The lines batch is flushed once, after every event has been drawn.
        bufferSource.m_109912_(RenderType.f_110371_);
    }
}
