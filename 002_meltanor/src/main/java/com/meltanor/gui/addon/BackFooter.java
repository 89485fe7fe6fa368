/*
 * A footer addon that adds one back button at the bottom left of an FpvScreen, and clicking it
 * calls the screen's m_7379_. The button only exists after init runs, and render draws nothing
 * extra.
 */
package com.meltanor.gui.addon;

import com.meltanor.gui.WizardConfig;
import com.meltanor.gui.screen.FpvScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class BackFooter extends ScreenAddon {
    private Button backButton;

    @Override
    public void init(FpvScreen screen) {
        // The button's top edge sits footerBottom plus its own height of 20 above f_96544_: with
        // 240, for example, y is 214.
        int y = screen.f_96544_ - WizardConfig.footerBottom - 20;
        backButton = Button.m_253074_(
                Component.m_237115_("gui.back"),
                b -> screen.m_7379_()
        ).m_252794_(WizardConfig.left, y).m_253046_(WizardConfig.shortButtonWidth, 20).m_253136_();
        screen.addFpvWidget(backButton);
    }

    @Override
    public void render(FpvScreen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {}
}
