/*
 * Draws every footprint decal from FootprintSystem as a flat, rotated rectangle, all in one
 * batched quad draw. For each decal, render subtracts the camera position and rotates the
 * width×length rectangle by the decal angle in the XZ plane. It then multiplies each corner by a
 * copy of the pose's model-view matrix on the CPU. Because the vertices are already in view space,
 * the model-view stack is pushed and set to identity for the upload, then popped and reapplied
 * afterwards. Cull and blend are restored at the end, while depth testing stays enabled.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * 热成像足印贴花渲染器
 * 所有足印贴花合并为一次 DrawCall，顶点在 CPU 端用 Matrix4f 变换到视图空间。
 */
@OnlyIn(Dist.CLIENT)
public class FootprintDecalRenderer {
    private static final FootprintDecalRenderer INSTANCE = new FootprintDecalRenderer();
    public static FootprintDecalRenderer getInstance() { return INSTANCE; }

    private FootprintDecalRenderer() {}

    /**
     * 渲染所有足印贴花（QUADS，灰度 + 透明度随强度变化）。
     */
    public void render(PoseStack poseStack, Camera camera) {
        FootprintSystem sys = FootprintSystem.getInstance();
        // Returns before any GL state change or buffer start, so an empty system costs nothing.
        if (sys.getDecalCount() == 0) return;

        // 相机世界坐标
        double camX = camera.m_90583_().f_82479_;
        double camY = camera.m_90583_().f_82480_;
        double camZ = camera.m_90583_().f_82481_;

        // 复制当前 modelView 矩阵
        Matrix4f viewMat = new Matrix4f(poseStack.m_85850_().m_252922_());

        // 设置渲染 GL 状态
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the quad shows from either side, whatever its winding.
        RenderSystem.disableCull();

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();

        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // One scratch vector is reused for every vertex in the batch.
        Vector4f tmp = new Vector4f();

        for (FootprintSystem.FootprintDecal d : sys.getDecals()) {
            float intensity = d.getIntensity();
            // At the 0.005 cutoff the alpha byte would be (int) 1.275 = 1, which is nearly
            // invisible.
            if (intensity < 0.005f) continue;               // 强度过低的贴花跳过

            // Alpha and gray level use the same value; for example, intensity 0.5 gives (int)
            // 127.5 = 127.
            int byteAlpha = (int)(intensity * 255f);
            // 灰度颜色，亮度与强度成正比
            int byteRed  = (int)(intensity * 255f);
            int byteGreen = byteRed;
            int byteBlue  = byteRed;

            float halfW = d.width  * 0.5f;
            float halfL = d.length * 0.5f;
            // The angle goes straight into sin and cos, so it is in radians.
            float sin   = (float) Math.sin(d.angle);
            float cos   = (float) Math.cos(d.angle);

            // 世界坐标 → 相机相对坐标
            float relX  = (float)(d.x - camX);
            float relY  = (float)(d.y - camY);
            float relZ  = (float)(d.z - camZ);

            // 四顶点 2D 旋转（XZ 平面）
            float localX0 = -halfW * cos - (-halfL) * sin;
            float localZ0 = -halfW * sin + (-halfL) * cos;

            float localX1 =  halfW * cos - (-halfL) * sin;
            float localZ1 =  halfW * sin + (-halfL) * cos;

            float localX2 =  halfW * cos -   halfL  * sin;
            float localZ2 =  halfW * sin +   halfL  * cos;

            float localX3 = -halfW * cos -   halfL  * sin;
            float localZ3 = -halfW * sin +   halfL  * cos;

            // 相机相对坐标下的四个顶点
            float wx0 = relX + localX0, wy0 = relY, wz0 = relZ + localZ0;
            float wx1 = relX + localX1, wy1 = relY, wz1 = relZ + localZ1;
            float wx2 = relX + localX2, wy2 = relY, wz2 = relZ + localZ2;
            float wx3 = relX + localX3, wy3 = relY, wz3 = relZ + localZ3;

            // CPU 端变换到视图空间后写入顶点
            tmp.set(wx0, wy0, wz0, 1f); viewMat.transform(tmp);
            buf.m_5483_(tmp.x, tmp.y, tmp.z).m_6122_(byteRed, byteGreen, byteBlue, byteAlpha).m_5752_();
            tmp.set(wx1, wy1, wz1, 1f); viewMat.transform(tmp);
            buf.m_5483_(tmp.x, tmp.y, tmp.z).m_6122_(byteRed, byteGreen, byteBlue, byteAlpha).m_5752_();
            tmp.set(wx2, wy2, wz2, 1f); viewMat.transform(tmp);
            buf.m_5483_(tmp.x, tmp.y, tmp.z).m_6122_(byteRed, byteGreen, byteBlue, byteAlpha).m_5752_();
            tmp.set(wx3, wy3, wz3, 1f); viewMat.transform(tmp);
            buf.m_5483_(tmp.x, tmp.y, tmp.z).m_6122_(byteRed, byteGreen, byteBlue, byteAlpha).m_5752_();
        }

        // 一次性 DrawCall — modelView 栈设为 identity，顶点已在视图空间
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_166856_();
        RenderSystem.applyModelViewMatrix();
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();

        // 恢复 GL 状态
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

}
