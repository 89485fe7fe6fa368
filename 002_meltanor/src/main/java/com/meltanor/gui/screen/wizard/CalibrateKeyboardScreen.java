/*
 * Shows keyboard control instructions, including the arm/disarm key name read from the current FPV
 * toggle binding. On proceed, it clears the controller reader's preferred device and opens the
 * completion screen in keyboard mode. The proceed button is always visible with a fixed label.
 */
package com.meltanor.gui.screen.wizard;

import com.meltanor.client.ControllerReader;
import com.meltanor.client.KeyManager;
import com.meltanor.gui.addon.BackProceedFooter;
import com.meltanor.gui.addon.WizardHeader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Keyboard configuration instructions screen.
 */
public class CalibrateKeyboardScreen extends EmptyListScreen {
    public CalibrateKeyboardScreen(Screen previousScreen) {
        super(previousScreen,
                new WizardHeader(Component.m_237115_("meltanor.wizard.calibrateKeyboard.title"), true),
                new BackProceedFooter());
        BackProceedFooter footer = (BackProceedFooter) this.footer;
        footer.completeConstructor(this::onProceed, () -> I18n.m_118938_("meltanor.wizard.calibrateKeyboard.proceed"), () -> true);
    }

    @Override
    public void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderCustom(graphics, mouseX, mouseY, partialTicks);
        // Rows are 12 px apart, starting 40 px above center, and rows 1 and 3 are left blank. With
        // a height of 240, the lines land at 80, 104, 128, 140 and 152.
        int centerY = this.f_96544_ / 2 - 40;
        int lineHeight = 12;
        graphics.m_280653_(this.f_96547_, Component.m_237115_("meltanor.wizard.calibrateKeyboard.info1"), this.f_96543_ / 2, centerY, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("meltanor.wizard.calibrateKeyboard.info2"), this.f_96543_ / 2, centerY + lineHeight * 2, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("meltanor.wizard.calibrateKeyboard.wasd"), this.f_96543_ / 2, centerY + lineHeight * 4, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("meltanor.wizard.calibrateKeyboard.arrows"), this.f_96543_ / 2, centerY + lineHeight * 5, 0xFFFFFF);
        // The key name comes from the binding's current display name in upper case, so it reflects
        // any rebinding.
        graphics.m_280653_(this.f_96547_, Component.m_237110_("meltanor.wizard.calibrateKeyboard.armDisarm", KeyManager.FPV_TOGGLE_KEY.m_90863_().getString().toUpperCase()), this.f_96543_ / 2, centerY + lineHeight * 6, 0xFFFFFF);
    }

    private void onProceed() {
        // The preferred device is cleared before the keyboard-mode completion screen opens.
        ControllerReader.getInstance().clearPreferredDevice();
        Minecraft.m_91087_().m_91152_(new CompleteScreen(this, CompleteScreen.Mode.KEYBOARD));
    }
}
