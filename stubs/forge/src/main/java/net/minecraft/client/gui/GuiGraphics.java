// Stand-in for Minecraft 1.20.1's GuiGraphics (SRG names): records the text drawn (string, x, y, colour) and the sized images
// (texture, x, y, width, height) so a run can read them back; draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Records text and sized images so that a run can read them back.
 */
public class GuiGraphics {
    public record DrawnText(String text, int x, int y, int color) {}
    public record DrawnImage(ResourceLocation texture, int x, int y, int width, int height) {}

    private final Minecraft f_279544_;
    private final PoseStack f_279612_ = new PoseStack();
    private final MultiBufferSource.BufferSource f_279627_;
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnImage> images = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.f_279544_ = minecraft;
        this.f_279627_ = bufferSource;
    }

    /** The text drawn through this GuiGraphics, in drawing order. */
    public List<DrawnText> texts() { return texts; }

    /** The images drawn to a size through this GuiGraphics, in drawing order. */
    public List<DrawnImage> images() { return images; }

    public int m_280182_() { return f_279544_.m_91268_().m_85445_(); }
    public int m_280206_() { return f_279544_.m_91268_().m_85446_(); }
    public PoseStack m_280168_() { return f_279612_; }

    /**
     * Fills record nothing, so rectangles, and the lines built from them below, leave no trace.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280656_(int x1, int x2, int y, int color) { m_280509_(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color); }
    public void m_280315_(int x, int y1, int y2, int color) { m_280509_(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color); }
    /**
     * Only stacks the rectangle; nothing is clipped, so text drawn outside it is still recorded.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) { scissors.push(new int[]{x1, y1, x2, y2}); }
    public void m_280618_() { if (!scissors.isEmpty()) scissors.pop(); }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        texts.add(new DrawnText(text, x, y, color));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return m_280056_(font, text.getString(), x, y, color, shadow); }
    public void m_280137_(Font font, String text, int x, int y, int color) { m_280488_(font, text, x - font.m_92895_(text) / 2, y, color); }
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280137_(font, text.getString(), x, y, color); }

    /**
     * This blit records nothing, unlike the sized overload below, so only images drawn through
     * m_280411_ appear in images().
     */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        images.add(new DrawnImage(texture, x, y, width, height));
    }
}
