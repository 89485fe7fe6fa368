/*
 * Draws the left sidebar as a filled panel between the header and the log bar, with a right border
 * column, then a fixed list of six tabs, each an icon glyph followed by a label. Tab spacing
 * shrinks when the panel is too short to fit the ideal layout. The OSD tab is always the
 * highlighted one. All colors come from the caller, and no state is kept between calls.
 */
package com.meltanor.gui.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Sidebar tab rendering.
 */
public final class SidebarRenderer {

    private static final String[] ICONS = {"\u2550", "\u26A1", "\u25B6", "\u25A0", "\u2605", ">"};
    private static final String[] TABS = {"Ports", "Powers", "Modes", "OSD", "Options", "CLI"};

    private static final int OSD_TAB_INDEX = 3;

    private SidebarRenderer() {}

    /**
     * Renders the sidebar with tab navigation.
     * Pure rendering function - all colors are passed in by the caller.
     */
    public static void render(GuiGraphics graphics, Font font,
                              int headerH, int sidebarW, int screenH,
                              int logBarH,
                              int colorSurface100, int colorSurface200,
                              int colorBorder, int colorPrimary,
                              int colorPrimaryT2, int colorText, int colorTextDim) {
        int sidebarBottom = screenH - logBarH;

        graphics.m_280509_(0, headerH, sidebarW, sidebarBottom, colorSurface100);
        graphics.m_280509_(sidebarW - 1, headerH, sidebarW, sidebarBottom, colorBorder);

        // Tabs fit at 16 px each when space allows. For example, screenH 200, headerH 20 and
        // logBarH 20 give sidebarBottom 180, tabsTop 28, availableH 144 and neededH 6*16+8=104, so
        // the step stays 16. With availableH 80, the step becomes max(12, 72/6)=12. Below that,
        // the step stays at 12 and tabs can run past the panel. An availableH of zero or less
        // falls back to 16.
        int tabsTop = headerH + 8;
        int availableH = sidebarBottom - tabsTop - 8;
        int idealTabStep = 16;
        int minTabStep = 12;
        int neededH = TABS.length * idealTabStep + 8;
        int tabStep = (neededH > availableH && availableH > 0)
            ? Math.max(minTabStep, (availableH - 8) / TABS.length)
            : idealTabStep;
        int tabsBottom = tabsTop + TABS.length * tabStep + 8;

        // The tab background is capped at sidebarBottom so it never covers the log bar, even when
        // the step is stuck at its minimum.
        graphics.m_280509_(4, tabsTop, sidebarW - 5, Math.min(tabsBottom, sidebarBottom), colorSurface200);
        graphics.m_280588_(0, headerH, sidebarW, sidebarBottom);

        int y = tabsTop + 4;
        // Keeps 2 px between tabs: a step of 16 gives a tab height of 14, and a step of 12 gives
        // 10.
        int tabH = Math.min(14, tabStep - 2);
        for (int i = 0; i < TABS.length; i++) {
            boolean isOsd = (i == OSD_TAB_INDEX);

            if (isOsd) {
                graphics.m_280509_(6, y - 1, sidebarW - 7, y + tabH + 1, colorPrimaryT2);
            }

            int iconColor = isOsd ? colorPrimary : colorTextDim;
            // Centers the font height within tabH, then shifts down 1 px.
            int textYPos = y + (tabH - font.f_92710_) / 2 + 1;
            int iconX = 12;
            int textX = iconX + 10;

            graphics.m_280056_(font, ICONS[i], iconX, textYPos, iconColor, true);
            // The label bounds end at sidebarW - 7, the same right edge as the OSD highlight.
            graphics.m_280588_(textX, y - 1, sidebarW - 7, y + tabH + 1);
            graphics.m_280056_(font, TABS[i], textX, textYPos, colorText, true);
            graphics.m_280618_();

            y += tabStep;
        }
        // Closes the call opened after the tab background, which spans the whole sidebar.
        graphics.m_280618_();
    }
}
