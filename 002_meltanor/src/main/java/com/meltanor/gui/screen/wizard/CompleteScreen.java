/*
 * Final wizard page, showing a ready line and two instruction lines chosen by mode. The keyboard
 * text fills in the current FPV toggle key. Both the footer's more-settings action and closing
 * this screen call closeToRoot. closeToRoot climbs the previousScreen chain through FpvScreen
 * parents and opens the first screen that is not an FpvScreen, or the last FpvScreen whose parent
 * is null.
 */
package com.meltanor.gui.screen.wizard;

import com.meltanor.client.KeyManager;
import com.meltanor.gui.addon.WizardDoneFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.screen.FpvScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Final instruction screen after calibration.
 */
public class CompleteScreen extends EmptyListScreen {
    /**
     * Chooses the instruction text and is fixed at construction.
     */
    private final Mode mode;

    public enum Mode {
        CONTROLLER,
        KEYBOARD
    }

    public CompleteScreen(Screen previousScreen, Mode mode) {
        super(previousScreen,
                new WizardHeader(Component.m_237115_("meltanor.wizard.complete.title"), false),
                new WizardDoneFooter());
        this.mode = mode;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Set up the "More settings" callback
        WizardDoneFooter footer = (WizardDoneFooter) this.footer;
        // Registered during init rather than in the constructor, so the callback is set again each
        // time the screen initialises.
        footer.setOnMoreSettings(this::openModelSettings);
    }

    @Override
    public void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderCustom(graphics, mouseX, mouseY, partialTicks);
        // The ready line sits 30 px above center and the instructions at +28 and +42, leaving one
        // blank row between them.
        int centerY = this.f_96544_ / 2 - 30;
        int lineHeight = 14;
        graphics.m_280653_(this.f_96547_, Component.m_237115_("meltanor.wizard.complete.ready"), this.f_96543_ / 2, centerY, 0xFFFFFF);
        Component instruction1, instruction2;
        if (mode == Mode.CONTROLLER) {
            instruction1 = Component.m_237115_("meltanor.wizard.complete.controller.instruction1");
            instruction2 = Component.m_237115_("meltanor.wizard.complete.controller.instruction2");
        } else {
            instruction1 = Component.m_237110_(
                "meltanor.wizard.complete.keyboard.instruction1",
                KeyManager.FPV_TOGGLE_KEY.m_90863_().getString().toUpperCase()
            );
            instruction2 = Component.m_237115_("meltanor.wizard.complete.keyboard.instruction2");
        }
        graphics.m_280653_(this.f_96547_, instruction1, this.f_96543_ / 2, centerY + lineHeight * 2, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, instruction2, this.f_96543_ / 2, centerY + lineHeight * 3, 0xFFFFFF);
    }

    private void openModelSettings() {
        closeToRoot();
    }

    @Override
    public void m_7379_() {
        closeToRoot();
    }

    /**
     * Closes all wizard screens and returns to the root screen.
     */
    private void closeToRoot() {
        // Walk up the chain to find the root non-FpvScreen screen
        net.minecraft.client.gui.screens.Screen target = previousScreen;
        // For example, with CompleteScreen, then CalibrateKeyboardScreen, then a non-FpvScreen
        // menu, the loop steps once and stops on the menu. An FpvScreen with a null parent ends
        // the walk on itself.
        while (target instanceof com.meltanor.gui.screen.FpvScreen fpvScreen) {
            net.minecraft.client.gui.screens.Screen parent = fpvScreen.getPreviousScreen();
            if (parent == null) {
                break;
            }
            target = parent;
        }
        this.f_96541_.m_91152_(target);
    }
}
