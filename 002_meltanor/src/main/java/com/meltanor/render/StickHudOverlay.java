/*
 * Draws a small HUD showing the controller's two sticks while the local player is armed.
 * onRenderGui hooks the chat panel's Pre overlay event, checks the player, armed state and config
 * toggle, then reads four axis values from ControllerReader. renderStickAxis draws each stick as a
 * white crosshair with a small square marking the stick position. The two public accessors share
 * the same FpvConfig flag that onRenderGui checks.
 */
package com.meltanor.render;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.client.ControllerReader;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "meltanor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class StickHudOverlay {
    
    /**
     * Toggle the stick overlay on/off globally via the config.
     */
    public static void setShowStickOverlay(boolean show) {
        // The flag lives in FpvConfig, so toggling here changes the check in onRenderGui on the
        // next frame.
        FpvConfig.setStickOverlay(show);
    }
    
    /**
     * Check if stick overlay is enabled.
     */
    public static boolean isShowStickOverlay() {
        return FpvConfig.isStickOverlay();
    }
    
    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Pre event) {
        // Only render on chat panel overlay
        if (event.getOverlay() != VanillaGuiOverlay.CHAT_PANEL.type()) {
            return;
        }
        
        // Only render if player is armed
        Minecraft mc = Minecraft.m_91087_();
        // With no local player there is no UUID to check, so the call on the next lines would
        // fail.
        if (mc.f_91074_ == null) return;
        
        UUID playerId = mc.f_91074_.m_20148_();
        if (!FPVMod.isArmed(playerId)) {
            return;
        }
        
        // Check global config setting
        if (!FpvConfig.isStickOverlay()) {
            return;
        }
        
        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        
        int centerX = screenWidth / 2;
        
        // Position sticks - shift up more in survival
        int baseY;
        // When either check holds, the sticks sit 40 pixels above the bottom edge, otherwise 80.
        // For example, a height of 240 gives a baseY of 200 or 160.
        if (mc.f_91074_.m_7500_() || mc.f_91074_.m_5833_()) {
            baseY = screenHeight - 40;
        } else {
            baseY = screenHeight - 80;
        }
        
        // Get actual stick input values from controller
        float throttle = ControllerReader.getThrottle();
        float yaw = ControllerReader.getYaw();
        float pitch = ControllerReader.getPitch();
        float roll = ControllerReader.getRoll();
        
        // Each cross spans ±20 pixels around a centre 30 pixels from the middle. With a width of
        // 320, the centres are at 130 and 190, leaving a 20-pixel gap between the crosses.
        int stickSize = 20;
        int spacing = 30;
        
        // Render left stick (yaw/throttle)
        renderStickAxis(graphics, centerX - spacing, baseY, stickSize, yaw, throttle);
        
        // Render right stick (roll/pitch)
        renderStickAxis(graphics, centerX + spacing, baseY, stickSize, roll, pitch);
    }
    
    private static void renderStickAxis(GuiGraphics graphics, int x, int y, int size, 
                                       float xValue, float yValue) {
        // The push here must pair with the pop at the end, so that the translation stays local to
        // this stick.
        PoseStack poseStack = graphics.m_280168_();
        poseStack.m_85836_();
        
        poseStack.m_252880_(x, y, 0.0F);
        
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        
        // Depth testing is off so the lines draw over whatever is already on screen.
        RenderSystem.enableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        
        RenderSystem.setShader(GameRenderer::m_172811_);
        // In this mode, each consecutive pair of vertices forms one line segment.
        buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        
        // The vertical and horizontal axis lines each span ±size around the translated centre.
        buffer.m_252986_(matrix, 0.0F, -size, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_252986_(matrix, 0.0F, size, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        
        buffer.m_252986_(matrix, -size, 0.0F, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_252986_(matrix, size, 0.0F, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        
        // This submits the axis lines so the same buffer can be restarted for the marker.
        tesselator.m_85914_();
        
        // Values are scaled by size with no clamping, and y is negated because screen y grows
        // downward. For example, xValue 0.5 with size 20 gives dotX 10, and yValue 1 gives dotY
        // -20, the top end.
        float dotX = xValue * size;
        float dotY = -yValue * size;
        
        buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        
        // The four segments outline a 4×4 square centred on the stick position.
        float crossSize = 2.0F;
        buffer.m_252986_(matrix, dotX - crossSize, dotY - crossSize, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_252986_(matrix, dotX + crossSize, dotY - crossSize, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        
        buffer.m_252986_(matrix, dotX + crossSize, dotY - crossSize, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_252986_(matrix, dotX + crossSize, dotY + crossSize, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        
        buffer.m_252986_(matrix, dotX + crossSize, dotY + crossSize, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_252986_(matrix, dotX - crossSize, dotY + crossSize, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        
        buffer.m_252986_(matrix, dotX - crossSize, dotY + crossSize, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        buffer.m_252986_(matrix, dotX - crossSize, dotY - crossSize, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
        
        tesselator.m_85914_();
        
        // This restores the blend and depth state changed above.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        
        poseStack.m_85849_();
    }
}
