/*
 * Shows a ChannelMappingList built on the config object held by the shared ControllerReader, and
 * draws nothing but that list. The list is created in m_7856_ after the superclass version runs,
 * and is registered with m_7787_. A new list is made each time m_7856_ runs, reading the reader's
 * current config at that moment.
 */
package com.meltanor.gui.screen;

import com.meltanor.client.ControllerReader;
import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.list.ChannelMappingList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Channel mapping screen for configuring controller axis/button mappings.
 */
public class ChannelMappingScreen extends FpvScreen {
    private ChannelMappingList list;

    public ChannelMappingScreen(Screen previousScreen) {
        super(previousScreen,
            new WizardHeader(Component.m_237115_("meltanor.settings.channelMapping"), false),
            new BackFooter());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        ControllerReader reader = ControllerReader.getInstance();
        this.list = new ChannelMappingList(this, reader.getConfig());
        this.m_7787_(list);
    }

    @Override
    public void renderCustom(GuiGraphics g, int pMouseX, int pMouseY, float pPartialTick) {
        // list is assigned only in m_7856_, so this relies on that having run first.
        list.m_88315_(g, pMouseX, pMouseY, pPartialTick);
    }
}
