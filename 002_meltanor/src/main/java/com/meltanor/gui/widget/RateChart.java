package com.meltanor.gui.widget;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Live preview chart for rate curves.
 */
public class RateChart {

    /**
     * Renders a live rate chart.
     * @param graphics  The gui graphics context
     * @param x         X position of the chart
     * @param y         Y position of the chart
     * @param width     Width of the chart
     * @param height    Height of the chart
     * @param rcRate    Rate multiplier applied to the curve.
     * @param superRate Super rate factor that steepens the curve towards full deflection.
     * @param expo      Expo curve factor: 0.0 = linear, 1.0 = max exponential curvature.
     * @param currentInput Current stick input value (-1.0 to 1.0)
     */
    public static void render(GuiGraphics graphics, int x, int y, int width, int height,
                               float rcRate, float superRate, float expo, float currentInput) {
        final int BG_COLOR = 0xFF1A1A1A;
        final int AXIS_COLOR = 0xFF444444;
        final int GRID_COLOR = 0x40FFFFFF;
        final int RATE_COLOR = 0xFF00FF00;
        final int INPUT_COLOR = 0xFFFFBB00;

        graphics.m_280509_(x, y, x + width, y + height, BG_COLOR);
        graphics.m_280509_(x, y, x + width, y + 1, AXIS_COLOR);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, AXIS_COLOR);
        graphics.m_280509_(x, y, x + 1, y + height, AXIS_COLOR);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, AXIS_COLOR);

        for (int i = 1; i < 4; i++) {
            int lineY = y + (height * i / 4);
            graphics.m_280656_(x + 1, x + width - 2, lineY, GRID_COLOR);
        }
        for (int i = 1; i < 4; i++) {
            int lineX = x + (width * i / 4);
            graphics.m_280315_(lineX, y + 1, y + height - 2, GRID_COLOR);
        }

        // The curve starts from the bottom row, so the first column has no segment to join.
        int prevY = y + height - 1;
        // Inclusive bound so the last sample reaches input 1.0 at full deflection.
        for (int px = 0; px <= width; px++) {
            float input = (float) px / width;
            float output = calculateRate(input, rcRate, superRate, expo);
            // Outputs above 1 flatten along the top instead of leaving the chart.
            output = Math.min(output, 1.0f);
            // Output 0..1 maps onto height - 2 rows up from the bottom; e.g. height 100, output
            // 0.5 gives y + 50.
            int curY = y + height - 1 - (int)(output * (height - 2));

            if (px > 0) {
                int minY = Math.min(prevY, curY);
                int maxY = Math.max(prevY, curY);
                // Fills every row between the previous and current sample so steep parts of the
                // curve stay connected.
                for (int ly = minY; ly <= maxY; ly++) {
                    graphics.m_280509_(x + px - 1, ly, x + px, ly + 1, RATE_COLOR);
                }
            }
            prevY = curY;
        }

        // Only the magnitude is charted, so negative stick input marks the same point as its
        // positive mirror.
        float absInput = Math.abs(currentInput);
        int markerX = x + (int)(absInput * width);
        float markerOutput = calculateRate(absInput, rcRate, superRate, expo);
        markerOutput = Math.min(markerOutput, 1.0f);
        int markerY = y + height - 1 - (int)(markerOutput * (height - 2));
        graphics.m_280509_(markerX - 2, markerY - 2, markerX + 3, markerY + 3, INPUT_COLOR);
    }

    /** Computes the rate curve output for a normalized stick input. */
    public static float calculateRate(float input, float rcRate, float superRate, float expo) {
        // Blends cubic and linear input by expo; e.g. input 0.5, expo 0.5 gives 0.0625 + 0.25 =
        // 0.3125.
        float expoPower = (float) Math.pow(input, 3) * expo + input * (1f - expo);
        // Grows as deflection rises; e.g. expoPower 1 with superRate 0.5 doubles the output, so
        // rcRate 1 yields 2.
        float superFactor = 1f / (1f - Math.abs(expoPower) * superRate);
        return expoPower * rcRate * superFactor;
    }
}
