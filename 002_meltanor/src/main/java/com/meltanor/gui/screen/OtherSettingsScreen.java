/*
 * Hosts an OtherSettingsList under a title header and a back footer, and renders only that list.
 * The list is created in m_7856_ after the superclass call and registered with m_7787_, so
 * renderCustom needs m_7856_ to have run.
 */
package com.meltanor.gui.screen;

import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.list.OtherSettingsList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Other settings screen for miscellaneous configuration.
 */
public class OtherSettingsScreen extends FpvScreen {
    private OtherSettingsList list;

    public OtherSettingsScreen(Screen previousScreen) {
        super(previousScreen,
            new WizardHeader(Component.m_237115_("meltanor.settings.otherSettings"), false),
            new BackFooter());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The list receives only this screen, with no config or callback.
        this.list = new OtherSettingsList(this);
        this.m_7787_(list);
    }

    @Override
    public void renderCustom(GuiGraphics g, int pMouseX, int pMouseY, float pPartialTick) {
        list.m_88315_(g, pMouseX, pMouseY, pPartialTick);
    }
}
