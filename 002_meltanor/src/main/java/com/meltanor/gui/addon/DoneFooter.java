/*
 * A footer addon that adds a single centred done button, and clicking it calls the screen's
 * m_7379_. It has no other state, and render draws nothing.
 */
package com.meltanor.gui.addon;

import com.meltanor.gui.WizardConfig;
import com.meltanor.gui.screen.FpvScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DoneFooter extends ScreenAddon {
    private Button doneButton;

    @Override
    public void init(FpvScreen screen) {
        int y = screen.f_96544_ - WizardConfig.footerBottom - 20;
        int buttonWidth = WizardConfig.wideButtonWidth;
        doneButton = Button.m_253074_(
                Component.m_237115_("gui.done"),
                b -> screen.m_7379_()
        ).m_252794_(screen.f_96543_ / 2 - buttonWidth / 2, y).m_253046_(buttonWidth, 20).m_253136_();
        screen.addFpvWidget(doneButton);
    }

    @Override
    public void render(FpvScreen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {}
}
