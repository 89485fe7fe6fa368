/*
 * Shows the controllers reported by the ControllerReader singleton as buttons, each passing its
 * list position to onSelect. When the reported list is empty, a single placeholder button with a
 * no-op handler is shown instead.
 */
package com.meltanor.gui.list;

import com.meltanor.client.ControllerReader;
import com.meltanor.gui.entry.SingleButtonEntry;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

public class ControllerChoicesList extends FPVList {

    private final Consumer<Integer> onSelect;

    public ControllerChoicesList(Screen parentScreen, Consumer<Integer> onSelect) {
        super(parentScreen);
        this.onSelect = onSelect;
        buildEntries();
    }

    private void buildEntries() {
        List<String> controllers = ControllerReader.getInstance().getAvailableControllers();
        if (controllers.isEmpty()) {
            m_7085_(new SingleButtonEntry(this, "", I18n.m_118938_("meltanor.controller.noControllers"), btn -> {}));
        } else {
            for (int i = 0; i < controllers.size(); i++) {
                // Copied into a final local so each lambda captures its own iteration's value; for
                // controllers [A, B] the B button passes 1.
                final int index = i;
                String name = controllers.get(i);
                m_7085_(new SingleButtonEntry(this, "", name, btn -> onSelect.accept(index)));
            }
        }
    }

    /**
     * m_93516_ runs before building so a refresh replaces the rows instead of adding a second set.
     */
    public void refresh() {
        this.m_93516_();
        buildEntries();
    }
}
