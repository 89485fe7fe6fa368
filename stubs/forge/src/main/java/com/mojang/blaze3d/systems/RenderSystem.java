// Stand-in for Blaze3D's RenderSystem: keeps the model-view stack and the shader textures 002 sets and reads back; the
// other render state calls draw and set nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final int[] SHADER_TEXTURES = new int[12];

    public static PoseStack getModelViewStack() { return MODEL_VIEW_STACK; }
    public static void applyModelViewMatrix() {}
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {}
    public static void setShader(Supplier<ShaderInstance> supplier) {}
    public static void setShaderTexture(int unit, int textureId) { if (unit >= 0 && unit < SHADER_TEXTURES.length) SHADER_TEXTURES[unit] = textureId; }
    public static void setShaderTexture(int unit, ResourceLocation texture) { setShaderTexture(unit, Minecraft.m_91087_().m_91097_().m_118506_(texture).m_117963_()); }
    public static int getShaderTexture(int unit) { return unit >= 0 && unit < SHADER_TEXTURES.length ? SHADER_TEXTURES[unit] : 0; }
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void clear(int mask, boolean checkError) {}
    public static void clearColor(float r, float g, float b, float a) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void depthMask(boolean flag) {}
}
