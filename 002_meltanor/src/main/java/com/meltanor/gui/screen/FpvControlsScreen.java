/*
 * Builds a plain FPVList with two rows: a toggle bound to the static FpvConfig getter and setter
 * for forced keyboard and mouse, and a button that switches to DecideControllerScreen. Both rows
 * are added in m_7856_ before the list is registered with m_7787_. renderCustom draws only the
 * list. The toggle writes through FpvConfig directly, so this screen keeps no state of its own.
 */
package com.meltanor.gui.screen;

import com.meltanor.FpvConfig;
import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.entry.BooleanEntry;
import com.meltanor.gui.entry.SingleButtonEntry;
import com.meltanor.gui.list.FPVList;
import com.meltanor.gui.screen.wizard.DecideControllerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Main FPV controls/settings screen.
 * Displays the keyboard/mouse toggle and a button for the controller calibration wizard.
 */
public class FpvControlsScreen extends FpvScreen {
    private FPVList list;

    public FpvControlsScreen(Screen previousScreen) {
        super(previousScreen,
            new WizardHeader(Component.m_237115_("meltanor.settings.title"), false),
            new BackFooter());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // A fresh list is made on every m_7856_ call, and its rows are added here rather than by a
        // list subclass.
        this.list = new FPVList(this);

        // Force Keyboard/Mouse toggle
        this.list.m_7085_(new BooleanEntry(this.list, I18n.m_118938_("meltanor.other.forceKbm"),
            FpvConfig::isForceKbm, FpvConfig::setForceKbm));

        // Button to open controller calibration wizard
        this.list.m_7085_(new SingleButtonEntry(this.list,
            I18n.m_118938_("meltanor.settings.controller"),
            I18n.m_118938_("meltanor.settings.calibrationWizard"),
            btn -> openCalibrationWizard()));

        this.m_7787_(list);
    }

    @Override
    public void renderCustom(GuiGraphics g, int pMouseX, int pMouseY, float pPartialTick) {
        list.m_88315_(g, pMouseX, pMouseY, pPartialTick);
    }

    /**
     * The wizard is given this screen's previousScreen instead of this screen, so its own previous
     * screen is the one this controls screen was opened from.
     */
    private void openCalibrationWizard() {
        Minecraft.m_91087_().m_91152_(new DecideControllerScreen(previousScreen));
    }
}
