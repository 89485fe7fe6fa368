/*
 * Offers four fixed drone model names as buttons. Pressing one passes that exact name string to
 * onSelect, so callers must match these spellings.
 */
package com.meltanor.gui.list;

import com.meltanor.gui.entry.SingleButtonEntry;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;

public class ModelChoicesList extends FPVList {

    private final Consumer<String> onSelect;
    private static final String[] MODELS = {"Default", "Toothpick", "Cinewhoop", "Racing"};

    public ModelChoicesList(Screen parentScreen, Consumer<String> onSelect) {
        super(parentScreen);
        this.onSelect = onSelect;
        buildEntries();
    }

    private void buildEntries() {
        // Buttons appear in MODELS order, and each lambda captures its own loop variable.
        for (String model : MODELS) {
            m_7085_(new SingleButtonEntry(this, "", model, btn -> onSelect.accept(model)));
        }
    }
}
