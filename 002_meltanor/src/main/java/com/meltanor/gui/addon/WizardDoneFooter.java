/*
 * A footer addon with two equal wide buttons centred as a pair: done calls the screen's m_7379_,
 * and the second runs an optional callback. The callback is read when the button is clicked, not
 * when init runs, so setOnMoreSettings works whether it is called before or after init. If no
 * callback was set, the second button does nothing.
 */
package com.meltanor.gui.addon;

import com.meltanor.gui.WizardConfig;
import com.meltanor.gui.screen.FpvScreen;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class WizardDoneFooter extends ScreenAddon {
    private Button doneButton;
    private Button moreSettingsButton;
    @Nullable
    private Runnable onMoreSettings;

    public void setOnMoreSettings(Runnable onMoreSettings) {
        this.onMoreSettings = onMoreSettings;
    }

    @Override
    public void init(FpvScreen screen) {
        int y = screen.f_96544_ - WizardConfig.footerBottom - 20;
        int spacing = WizardConfig.doubleButtonSpacing;
        int buttonWidth = WizardConfig.wideButtonWidth;
        // The pair plus the gap is 100 * 2 + 12 = 212 wide. With f_96543_ at 320, startX is 160 -
        // 106 = 54, and the second button starts at 54 + 112 = 166.
        int totalWidth = buttonWidth * 2 + spacing;
        int startX = screen.f_96543_ / 2 - totalWidth / 2;

        doneButton = Button.m_253074_(
                Component.m_237115_("gui.done"),
                b -> screen.m_7379_()
        ).m_252794_(startX, y).m_253046_(buttonWidth, 20).m_253136_();
        screen.addFpvWidget(doneButton);

        moreSettingsButton = Button.m_253074_(
                Component.m_237115_("meltanor.settings.moreSettings"),
                b -> {
                    // The null check is needed because onMoreSettings stays null until the setter
                    // is called.
                    if (onMoreSettings != null) onMoreSettings.run();
                }
        ).m_252794_(startX + buttonWidth + spacing, y).m_253046_(buttonWidth, 20).m_253136_();
        screen.addFpvWidget(moreSettingsButton);
    }

    @Override
    public void render(FpvScreen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {}
}
