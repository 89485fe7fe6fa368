/*
 * Shows a ModelChoicesList and closes itself through m_7379_ once the list reports a chosen model.
 * The list is created in m_7856_ after the superclass call, with onModelSelected as its callback,
 * and renderCustom draws only the list.
 */
package com.meltanor.gui.screen;

import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.list.ModelChoicesList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Model choices screen for selecting drone models.
 */
public class ModelChoicesScreen extends FpvScreen {
    private ModelChoicesList list;

    public ModelChoicesScreen(Screen previousScreen) {
        super(previousScreen,
            new WizardHeader(Component.m_237115_("meltanor.settings.chooseModel"), false),
            new BackFooter());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The callback receives the chosen model as a String.
        this.list = new ModelChoicesList(this, this::onModelSelected);
        this.m_7787_(list);
    }

    @Override
    public void renderCustom(GuiGraphics g, int pMouseX, int pMouseY, float pPartialTick) {
        list.m_88315_(g, pMouseX, pMouseY, pPartialTick);
    }

    private void onModelSelected(String model) {
        m_7379_();
    }
}
