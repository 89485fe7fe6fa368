package com.meltanor.gui.layout;

import com.meltanor.client.osd.OsdLayout;

/**
 * Geometry of the OSD builder, worked out once per init from the window: header bar on top, log
 * bar at the bottom, the sidebar between them on the left, and right of it the content area
 * (the "OSD" title over the Elements, Preview and Settings boxes) above the toolbar. The Settings
 * box is dropped first when the width runs short; below minRequiredW x minRequiredH the whole
 * layout is tooSmall.
 */
public class ScreenLayout {
    /** GuiBoxRenderer's title pill height and frame border. */
    private static final int TITLE_H = 14;
    private static final int BORDER = 2;
    /** Smallest grid cell; cells keep the 2:3 shape of the 12x18 glyph tiles. */
    private static final int MIN_CELL_W = 4;
    private static final int MIN_COLUMN_W = 100;
    private static final int MAX_COLUMN_W = 140;

    public final float guiScale;
    public final boolean tooSmall;
    public final boolean settingsVisible;
    public final int minRequiredW, minRequiredH;
    public final int headerH, sidebarW, logBarH;
    public final int contentX, contentY, contentW, contentH, contentPad, boxPad;
    public final int elemPanelX, elemPanelW, elemBoxTop, elemBoxH;
    public final int listX, listY, listW, listH;
    public final int previewX, previewW, previewH;
    public final int gridOriginX, gridOriginY, gridW, gridH, cellW, cellH;
    public final int settPanelX, settPanelW, settSectionH, settGap;
    public final int toolbarX, toolbarY, toolbarW, toolbarH_actual;
    private final int fontLineHeight;

    public ScreenLayout(int screenW, int screenH, float guiScale, int fontLineHeight) {
        this.guiScale = guiScale;
        this.fontLineHeight = fontLineHeight;
        headerH = fontLineHeight + 11;
        logBarH = fontLineHeight + 7;
        // 18 px toolbar buttons with 4 px above and below.
        toolbarH_actual = 26;
        sidebarW = 66;
        contentPad = 6;
        boxPad = 4;

        contentX = sidebarW;
        contentY = headerH;
        contentW = screenW - sidebarW;
        toolbarX = contentX;
        toolbarW = contentW;
        toolbarY = screenH - logBarH - toolbarH_actual;
        contentH = toolbarY - contentY;
        // The three boxes share one row under the "OSD" title and its underline.
        elemBoxTop = contentY + fontLineHeight + 8;
        elemBoxH = toolbarY - contentPad - elemBoxTop;

        // Box chrome around the grid: title pill above, info line below.
        int chromeW = 2 * (BORDER + boxPad);
        int chromeH = TITLE_H + boxPad + 4 + fontLineHeight + boxPad;
        int column = Math.max(MIN_COLUMN_W, Math.min(MAX_COLUMN_W, contentW / 4));
        int minPreviewW = OsdLayout.GRID_COLS * MIN_CELL_W + chromeW;

        elemPanelX = contentX + contentPad;
        elemPanelW = column;
        previewX = elemPanelX + elemPanelW + contentPad;
        int rest = contentX + contentW - contentPad - previewX;
        settingsVisible = rest - column - contentPad >= minPreviewW;
        previewW = settingsVisible ? rest - column - contentPad : rest;
        previewH = elemBoxH;
        settPanelX = previewX + previewW + contentPad;
        settPanelW = column;
        settGap = 4;
        // Up to 30 px per section; the builder stops at the first one that no longer fits, so
        // minRequiredH leaves room for all seven at the smallest height.
        int minSectionH = TITLE_H + fontLineHeight + 4;
        settSectionH = Math.max(minSectionH, Math.min(30, (elemBoxH - 6 * settGap) / 7));

        // The list sits inside the Elements frame, below its title.
        listX = elemPanelX + BORDER;
        listY = elemBoxTop + TITLE_H;
        listW = elemPanelW - 2 * BORDER;
        listH = elemBoxH - TITLE_H - BORDER;

        // Largest whole-pixel cell that fits both ways; e.g. 4 wide gives 6 high.
        cellW = Math.max(1, Math.min((previewW - chromeW) / OsdLayout.GRID_COLS,
                (previewH - chromeH) * 2 / (OsdLayout.GRID_ROWS * 3)));
        cellH = cellW * 3 / 2;
        gridW = OsdLayout.GRID_COLS * cellW;
        gridH = OsdLayout.GRID_ROWS * cellH;
        gridOriginX = previewX + (previewW - gridW) / 2;
        gridOriginY = elemBoxTop + TITLE_H + boxPad;

        minRequiredW = sidebarW + 3 * contentPad + MIN_COLUMN_W + minPreviewW;
        int minBoxH = OsdLayout.GRID_ROWS * (MIN_CELL_W * 3 / 2) + chromeH;
        if (settingsVisible) minBoxH = Math.max(minBoxH, 7 * minSectionH + 6 * settGap);
        minRequiredH = elemBoxTop + minBoxH + contentPad + toolbarH_actual + logBarH;
        tooSmall = screenW < minRequiredW || screenH < minRequiredH;
    }

    /** Left edge and width of the text inside a settings section, as the builder draws it. */
    public int settingsFieldX() {
        return settPanelX + boxPad + 2;
    }

    public int settingsFieldW() {
        return settPanelW - 2 * (boxPad + 2);
    }

    /** Text row of section i, centred between its title pill and bottom border. */
    public int settingsFieldY(int sectionIndex) {
        int y = elemBoxTop + sectionIndex * (settSectionH + settGap);
        return y + TITLE_H + Math.max(0, (settSectionH - TITLE_H - 2 - fontLineHeight) / 2);
    }

    /** Half-open on the right and bottom, like the builder's hit tests. */
    public boolean isInsideGrid(double mx, double my) {
        return mx >= gridOriginX && mx < gridOriginX + gridW && my >= gridOriginY && my < gridOriginY + gridH;
    }

    public float gridToScreenX(float gx) {
        return gridOriginX + gx * cellW;
    }

    public float gridToScreenY(float gy) {
        return gridOriginY + gy * cellH;
    }

    public float mouseToGridX(double mx) {
        return (float) ((mx - gridOriginX) / cellW);
    }

    public float mouseToGridY(double my) {
        return (float) ((my - gridOriginY) / cellH);
    }
}
