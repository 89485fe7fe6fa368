/*
 * Screen that shows a ModelSettingsList between a ServerTitleWikiHeader and a BackFooter. m_7856_
 * first lets the addons initialise, then builds the list with a callback that replaces the whole
 * screen with a DecideControllerScreen. renderCustom draws the list each frame.
 */
package com.meltanor.gui.screen;

import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.ServerTitleWikiHeader;
import com.meltanor.gui.list.ModelSettingsList;
import com.meltanor.gui.screen.wizard.DecideControllerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Standalone Model Settings screen with server title + wiki header + back footer.
 * Wraps the ModelSettingsList.
 */
public class ModelSettingsScreen extends FpvScreen {

    private ModelSettingsList list;

    public ModelSettingsScreen(Screen previousScreen) {
        super(previousScreen, new ServerTitleWikiHeader(), new BackFooter());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Each m_7856_ call replaces the previous list with a fresh one. renderCustom dereferences
        // it without a null check, so it must run after this.
        list = new ModelSettingsList(this, this::openCalibrationWizard);
        this.m_7787_(list);
    }

    @Override
    public void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        list.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void openCalibrationWizard() {
        // The wizard gets previousScreen as its parent, not this screen.
        Minecraft.m_91087_().m_91152_(new DecideControllerScreen(previousScreen));
    }
}
