/*
 * Base scrolling list for the settings screens, sized from the parent screen; subclasses only add
 * entries to it.
 */
package com.meltanor.gui.list;

import com.meltanor.gui.entry.FPVEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;

public class FPVList extends ContainerObjectSelectionList<FPVEntry> {
    public FPVEntry activeEntry = null;
    public Screen parentScreen;

    public FPVList(Screen parentScreen) {
        // Rows run from y 43 to 32 above the screen bottom, 20 pixels each; a 240-high screen
        // gives a band from 43 to 208.
        super(Minecraft.m_91087_(), parentScreen.f_96543_, parentScreen.f_96544_, 43, parentScreen.f_96544_ - 32, 20);
        this.parentScreen = parentScreen;
    }

    @Override
    public int m_7085_(FPVEntry fpvEntry) {
        return super.m_7085_(fpvEntry);
    }

    public int getLeftPadding() {
        return 30;
    }

    public int getRightPadding() {
        return 30;
    }

    @Override
    protected int m_5756_() {
        // The scrollbar sits 6 pixels inside the right edge of the full-width rows that m_5759_
        // returns.
        return this.f_93388_ - 6;
    }

    @Override
    public int m_5759_() {
        return this.f_93388_;
    }
}
