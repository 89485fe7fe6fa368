/*
 * Draws the thermal view's on-screen readouts after the regular GUI, and only while ThermalState
 * reports it active. It draws a centre reticle and, in ROI mode, a centred frame. It also shows
 * the battery reading bottom-left, the palette name bottom-right, and the AGC and focus labels
 * top-left. Every text item goes through drawOutlinedString, which stamps the text four times in
 * black, offset one pixel in each direction, before drawing it in light grey on top. All positions
 * come from the window size read at event time, with a 6-pixel margin from the edges.
 */
package com.meltanor.client.thermal;

import com.meltanor.client.BatteryManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "meltanor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ThermalOSDOverlay {

    /**
     * Colours are ARGB; ROI_COLOR's 0x44 alpha keeps the ROI frame faint compared with the opaque
     * text and reticle.
     */
    private static final int TEXT_COLOR = 0xFFCCCCCC;
    private static final int OUTLINE_COLOR = 0xFF000000;
    private static final int ROI_COLOR = 0x44AAAAAA;
    /**
     * Each reticle arm is 6 pixels long and starts 2 pixels away from the centre pixel.
     */
    private static final int RETICLE_SIZE = 6;
    private static final int RETICLE_GAP = 2;
    private static final int RETICLE_COLOR = 0xFFAAAAAA;
    // Height of a line of text in the default font
    private static final int FONT_LINE_HEIGHT = 9;

    /**
     * LOW priority runs this after normal-priority handlers of the same event, so the readouts are
     * drawn over their output.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        ThermalState state = ThermalState.getInstance();
        // Nothing at all is drawn while the thermal view is inactive.
        if (!state.isActive()) return;

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = Minecraft.m_91087_().f_91062_;
        int screenW = event.getWindow().m_85445_();
        int screenH = event.getWindow().m_85446_();

        renderReticle(graphics, screenW, screenH);
        if (state.getAgcMode() == AGCMode.ROI) {
            renderROIRect(graphics, screenW, screenH);
        }
        renderBatteryLevel(graphics, font, screenW, screenH);
        renderPaletteMode(graphics, font, state, screenW, screenH);

        // The AGC label sits in the free top-left corner with the same 6-pixel margin, and the
        // focus label follows it on that row 6 pixels further on.
        String agcLabel = agcModeLabel(state.getAgcMode());
        drawOutlinedString(graphics, font, agcLabel, 6, 6);
        drawOutlinedString(graphics, font, focusLabel(state), 6 + font.m_92895_(agcLabel) + 6, 6);
    }

    private static String agcModeLabel(AGCMode mode) {
        return switch (mode) {
            case AUTO -> "AUTO";
            case ROI -> "ROI";
            case MANUAL -> "MAN";
        };
    }

    private static String focusLabel(ThermalState state) {
        return switch (state.getFocusMode()) {
            // OFF yields an empty string, so the slot beside the AGC label is simply left blank.
            case OFF -> "";
            case AUTO -> "AF";
            // The int cast drops the fraction, so a distance of 12.7 shows as "MF 12m".
            case MANUAL -> "MF " + (int)state.getManualFocusDistance() + "m";
        };
    }

    /**
     * Four rectangles form a cross with a hole in the middle. The +1 on the right and lower arms
     * skips the centre pixel column or row. With the far edges exclusive, the centre (160,120)
     * gives a left arm over x 152..157 and a right arm over x 163..168.
     */
    private static void renderReticle(GuiGraphics graphics, int screenW, int screenH) {
        int cx = screenW / 2;
        int cy = screenH / 2;

        graphics.m_280509_(cx - RETICLE_SIZE - RETICLE_GAP, cy, cx - RETICLE_GAP, cy + 1, RETICLE_COLOR);
        graphics.m_280509_(cx + RETICLE_GAP + 1, cy, cx + RETICLE_SIZE + RETICLE_GAP + 1, cy + 1, RETICLE_COLOR);
        graphics.m_280509_(cx, cy - RETICLE_SIZE - RETICLE_GAP, cx + 1, cy - RETICLE_GAP, RETICLE_COLOR);
        graphics.m_280509_(cx, cy + RETICLE_GAP + 1, cx + 1, cy + RETICLE_SIZE + RETICLE_GAP + 1, RETICLE_COLOR);
    }

    /**
     * The frame is a quarter of the screen in each dimension and centred: 320x240 gives an 80x60
     * box from (120,90) to (200,150). Its four 1-pixel edges are drawn just inside that box.
     */
    private static void renderROIRect(GuiGraphics graphics, int screenW, int screenH) {
        int roiW = screenW / 4;
        int roiH = screenH / 4;
        int x1 = (screenW - roiW) / 2;
        int y1 = (screenH - roiH) / 2;
        int x2 = x1 + roiW;
        int y2 = y1 + roiH;

        graphics.m_280509_(x1, y1, x2, y1 + 1, ROI_COLOR);
        graphics.m_280509_(x1, y2 - 1, x2, y2, ROI_COLOR);
        graphics.m_280509_(x1, y1, x1 + 1, y2, ROI_COLOR);
        graphics.m_280509_(x2 - 1, y1, x2, y2, ROI_COLOR);
    }

    private static void renderBatteryLevel(GuiGraphics graphics, Font font, int screenW, int screenH) {
        BatteryManager battery = BatteryManager.getInstance();
        // With no battery the reading shows dashes instead of a percentage.
        String battText = battery.hasBattery()
            ? "BAT " + battery.getBatteryPercent() + "%"
            : "BAT --";

        int x = 6;
        // Places the text one line height plus a 6-pixel margin above the bottom edge; the palette
        // name below uses the same row.
        int y = screenH - FONT_LINE_HEIGHT - 6;
        drawOutlinedString(graphics, font, battText, x, y);
    }

    private static void renderPaletteMode(GuiGraphics graphics, Font font, ThermalState state, int screenW, int screenH) {
        String paletteName = Component.m_237115_(getPaletteLangKey(state.getPalette())).getString();
        // Right-aligns by measuring the translated name, so a longer palette name starts further
        // left.
        int x = screenW - font.m_92895_(paletteName) - 6;
        int y = screenH - FONT_LINE_HEIGHT - 6;
        drawOutlinedString(graphics, font, paletteName, x, y);
    }

    static String getPaletteLangKey(PaletteMode mode) {
        return switch (mode) {
            case WHITE_HOT -> "meltanor.thermal.palette.white_hot";
            case BLACK_HOT -> "meltanor.thermal.palette.black_hot";
            case IRONBOW -> "meltanor.thermal.palette.ironbow";
        };
    }

    /**
     * Outline first, fill last: the four black copies sit underneath and the grey text is drawn
     * over them.
     */
    private static void drawOutlinedString(GuiGraphics graphics, Font font, String text, int x, int y) {
        graphics.m_280056_(font, text, x - 1, y, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x + 1, y, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x, y - 1, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x, y + 1, OUTLINE_COLOR, false);
        graphics.m_280056_(font, text, x, y, TEXT_COLOR, false);
    }
}
