/*
 * Draws the FPV controller HUD every frame from the static fields of FPVClientState. A red
 * full-screen flash shows while disconnectFlashTicks is positive. Only while the link is active
 * does it add corner brackets, a crosshair, a signal bar with a distance readout, and a status
 * line. Status 0, 1 and 2 pick green, blinking yellow and orange for both the bar and the status
 * text; any other value is shown as red, signal lost. All positions are derived from the
 * GUI-scaled window size.
 */
package com.meltanor.client.fpv;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * HUD del controller su monitor: cornice ad angoli, mirino centrale,
 * barra segnale con distanza e messaggio di stato del link.
 */
public final class FPVHud implements HudElement {

    private static final int GREEN = 0xFF55FF55;
    private static final int YELLOW = 0xFFFFFF55;
    private static final int ORANGE = 0xFFFFAA00;
    private static final int RED = 0xFFFF5555;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int FRAME = 0xCCFFFFFF;

    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();

        // Flash rosso di disconnessione su tutto lo schermo
        if (FPVClientState.disconnectFlashTicks > 0) {
            // Alpha grows by 14 per remaining tick and is capped at 200: 5 ticks give 70, and 15
            // ticks give 210, which is clamped to 200.
            int a = Math.min(200, FPVClientState.disconnectFlashTicks * 14);
            // The alpha is shifted into the top byte and combined with a dark red RGB.
            g.fill(0, 0, sw, sh, (a << 24) | 0xAA0000);
        }

        // The flash above is drawn before this check, so it still shows once the link is no longer
        // active.
        if (!FPVClientState.active) return;

        // Cornice ad angoli
        int m = 24, len = 36, t = 2;
        // m is the inset from each screen edge, len the arm length and t the thickness; the two
        // flags choose which way each L's arms extend from its corner point.
        corner(g, m, m, len, t, true, true);
        corner(g, sw - m, m, len, t, false, true);
        corner(g, m, sh - m, len, t, true, false);
        corner(g, sw - m, sh - m, len, t, false, false);

        // Mirino centrale
        g.fill(sw / 2 - 9, sh / 2, sw / 2 - 2, sh / 2 + 1, FRAME);
        // Together with the previous fill, this forms four 7-pixel arms, 1 pixel thick, leaving a
        // gap of about 2 pixels around the centre.
        g.fill(sw / 2 + 2, sh / 2, sw / 2 + 9, sh / 2 + 1, FRAME);
        g.fill(sw / 2, sh / 2 - 9, sw / 2 + 1, sh / 2 - 2, FRAME);
        g.fill(sw / 2, sh / 2 + 2, sw / 2 + 1, sh / 2 + 9, FRAME);

        int w = 120, h = 6;
        int x = sw / 2 - w / 2;
        // The 120×6 bar is centred horizontally, 72 scaled pixels above the bottom edge.
        int y = sh - 72;

        int color;
        switch (FPVClientState.status) {
            case 0 -> color = GREEN;
            // Weak signal alternates between yellow and a dark yellow on the blink() phase.
            case 1 -> color = blink() ? YELLOW : 0xFF555500;
            case 2 -> color = ORANGE;
            default -> color = RED;
        }

        // Barra segnale
        float sig = Math.max(0f, Math.min(1f, FPVClientState.signal));
        // The dark backdrop is 1 pixel larger on every side, so it shows as a border around the
        // fill.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF222222);
        // The fill width is w times the clamped signal, truncated: a signal of 0.5 gives 60 px,
        // and 1.3 is clamped to the full 120.
        g.fill(x, y, x + (int) (w * sig), y + h, color);
        g.centeredText(mc.font, String.format("DIST %.1f m", FPVClientState.distance),
                sw / 2, y - 12, WHITE);
        g.centeredText(mc.font, "SIGNAL", sw / 2, y + h + 4, WHITE);

        // Stato del link
        String msg = switch (FPVClientState.status) {
            // The § codes are Minecraft formatting codes that colour the text inline.
            case 0 -> "§a● LINK OK";
            case 1 -> "§e● WEAK SIGNAL";
            case 2 -> "§6● SIGNAL CRITICAL";
            default -> "§c● SIGNAL LOST";
        };
        int statusColor;
        switch (FPVClientState.status) {
            case 0 -> statusColor = GREEN;
            // Same status-to-colour mapping as the bar, so the text and the bar match.
            case 1 -> statusColor = blink() ? YELLOW : 0xFF555500;
            case 2 -> statusColor = ORANGE;
            default -> statusColor = RED;
        }
        // At y 28 the text sits just below the top corner brackets (inset 24 plus thickness 2).
        g.centeredText(mc.font, msg, sw / 2, 28, statusColor);
    }

    /** Angolo a L della cornice, orientato secondo left/top. */
    private static void corner(GuiGraphicsExtractor g, int x, int y, int len, int t, boolean left, boolean top) {
        // Horizontal arm: spans len pixels inward from the corner, and t pixels down for top
        // corners or up for bottom ones. For example, the top-right corner at (sw-24, 24) covers x
        // from sw-60 to sw-24 and y from 24 to 26.
        g.fill(left ? x : x - len, top ? y : y - t, left ? x + len : x, top ? y + t : y, FRAME);
        // Vertical arm: t pixels wide inward and len pixels long, running down from top corners or
        // up from bottom ones.
        g.fill(left ? x : x - t, top ? y : y - len, left ? x + t : x, top ? y + len : y, FRAME);
    }

    private static boolean blink() {
        // Uses wall-clock time, so the phase flips every 300 ms whatever the frame rate: true from
        // 0 to 299 ms, false from 300 to 599 ms.
        return (System.currentTimeMillis() / 300) % 2 == 0;
    }
}
