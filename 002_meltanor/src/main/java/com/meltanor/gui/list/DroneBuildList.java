package com.meltanor.gui.list;

import com.meltanor.gui.entry.SingleButtonEntry;
import com.meltanor.gui.screen.ModelChoicesScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

/**
 * Holds the drone build's one choice, the model, as a button to the model choices page; it stores
 * nothing itself.
 */
public class DroneBuildList extends FPVList {

    public DroneBuildList(Screen parentScreen) {
        super(parentScreen);
        buildEntries();
    }

    private void buildEntries() {
        // The model page closes back to the drone build screen.
        m_7085_(new SingleButtonEntry(this, "", I18n.m_118938_("meltanor.settings.chooseModel"),
                btn -> Minecraft.m_91087_().m_91152_(new ModelChoicesScreen(parentScreen))));
    }
}
