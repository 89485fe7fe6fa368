package com.meltanor.client.osd;

/**
 * Static helpers for converting between OSD grid coordinates
 * (0–29 horizontal, 0–15 vertical) and screen pixel positions.
 *
 * The OSD grid maps to MAX7456 cell positions.
 */
public final class OsdGridHelper {

    private OsdGridHelper() {}

    /**
     * Convert a grid X coordinate to screen pixels within a viewport.
     *
     * @param gridX      grid column (0–29)
     * @param screenWidth viewport width in screen pixels
     * @return screen pixel X (leftmost pixel of that column)
     */
    public static int gridToScreenX(float gridX, int screenWidth) {
        // 30 columns across the viewport. Example: gridX 15, width 640 gives 320. The cast
        // truncates toward zero.
        return (int) (gridX / OsdLayout.GRID_COLS * screenWidth);
    }

    /**
     * Convert a grid Y coordinate to screen pixels within a viewport.
     *
     * @param gridY       grid row (0–15)
     * @param screenHeight viewport height in screen pixels
     * @return screen pixel Y (topmost pixel of that row)
     */
    public static int gridToScreenY(float gridY, int screenHeight) {
        // 16 rows down the viewport. Example: gridY 8, height 360 gives 180.
        return (int) (gridY / OsdLayout.GRID_ROWS * screenHeight);
    }

    /**
     * Clamp a grid X to valid range, accounting for element width.
     *
     * @param gridX       grid column
     * @param elementWidthChars element width in characters
     * @return clamped grid X
     */
    public static float clampGridX(float gridX, int elementWidthChars) {
        // Keeps the whole element inside 30 columns. Width 5 allows 0–25. An element wider than 30
        // makes max negative, and the outer max then forces 0.
        float max = OsdLayout.GRID_COLS - elementWidthChars;
        return Math.max(0, Math.min(max, gridX));
    }

    /**
     * Clamp a grid Y to valid range, accounting for element height.
     *
     * @param gridY        grid row
     * @param elementHeightLines element height in lines
     * @return clamped grid Y
     */
    public static float clampGridY(float gridY, int elementHeightLines) {
        // Keeps the whole element inside 16 rows. Height 3 allows 0–13. Taller than 16 always
        // yields 0.
        float max = OsdLayout.GRID_ROWS - elementHeightLines;
        return Math.max(0, Math.min(max, gridY));
    }

}
