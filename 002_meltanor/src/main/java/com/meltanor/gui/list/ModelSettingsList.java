/*
 * Builds a settings list with one controller heading and one button that runs the
 * onCalibrationWizard callback supplied by the screen. The list keeps no other state.
 */
package com.meltanor.gui.list;

import com.meltanor.gui.entry.CategoryEntry;
import com.meltanor.gui.entry.SingleButtonEntry;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

public class ModelSettingsList extends FPVList {

    private final Runnable onCalibrationWizard;

    public ModelSettingsList(Screen parentScreen, Runnable onCalibrationWizard) {
        super(parentScreen);
        this.onCalibrationWizard = onCalibrationWizard;
        buildEntries();
    }

    private void buildEntries() {
        m_7085_(new CategoryEntry(this, I18n.m_118938_("meltanor.settings.controller")));
        // The handler ignores its button argument and only forwards the press to the callback.
        m_7085_(new SingleButtonEntry(this, "", I18n.m_118938_("meltanor.settings.calibrationWizard"),
                btn -> onCalibrationWizard.run()));
    }
}
