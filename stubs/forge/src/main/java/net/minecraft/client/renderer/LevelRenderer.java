// Stand-in for Minecraft 1.20.1's LevelRenderer (SRG names): draws the level's entities through the dispatcher and posts
// Forge's RenderLevelStageEvent at each stage; no chunks, sky or GL output.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws every entity in the level each frame, with no frustum culling and at full brightness,
 * where the game skips entities outside the view.
 */
public class LevelRenderer {
    /** Packed light of sky 15, block 15: the stand-in level has no light engine, so everything is lit. */
    public static final int FULL_BRIGHT = 0xF000F0;
    private int f_109477_;

    public static int m_109541_(BlockGetter level, BlockPos pos) { return FULL_BRIGHT; }

    public void m_109599_(PoseStack poseStack, float partialTick, long nanoTime, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        Minecraft mc = Minecraft.m_91087_();
        f_109477_++;
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
                for (Entity entity : mc.f_91073_.m_104735_()) {
                    if (entity == camera.m_90592_() && !camera.m_90594_()) continue;
                    double x = entity.m_20185_() - camera.m_90583_().f_82479_, y = entity.m_20186_() - camera.m_90583_().f_82480_, z = entity.m_20189_() - camera.m_90583_().f_82481_;
                    mc.m_91290_().m_114384_(entity, x, y, z, entity.m_146908_(), partialTick, poseStack, buffers, FULL_BRIGHT);
                }
                buffers.m_109911_();
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, poseStack, projection, f_109477_, partialTick, camera));
        }
    }

    public static void m_109608_(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        double[][] corners = {{minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}, {minX, minY, maxZ}, {minX, maxY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}};
        int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] edge : edges) {
            double[] from = corners[edge[0]], to = corners[edge[1]];
            // Normals are the raw edge vectors, as long as the edge, where the game gives each
            // line a unit axis normal.
            float nx = (float) (to[0] - from[0]), ny = (float) (to[1] - from[1]), nz = (float) (to[2] - from[2]);
            for (double[] p : new double[][]{from, to})
                consumer.m_252986_(pose, (float) p[0], (float) p[1], (float) p[2]).m_85950_(r, g, b, a).m_252939_(normal, nx, ny, nz).m_5752_();
        }
    }
}
