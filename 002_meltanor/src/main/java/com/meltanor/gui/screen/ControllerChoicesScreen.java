/*
 * Lists available controllers. When one is picked, the shared ControllerReader is told to use that
 * index and the screen closes itself. The list receives onControllerSelected as its callback, so
 * the list only reports an index and this screen decides what to do with it.
 */
package com.meltanor.gui.screen;

import com.meltanor.client.ControllerReader;
import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.list.ControllerChoicesList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Controller choices screen listing available controllers.
 */
public class ControllerChoicesScreen extends FpvScreen {
    private ControllerChoicesList list;

    public ControllerChoicesScreen(Screen previousScreen) {
        super(previousScreen,
            new WizardHeader(Component.m_237115_("meltanor.settings.chooseController"), false),
            new BackFooter());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        this.list = new ControllerChoicesList(this, this::onControllerSelected);
        this.m_7787_(list);
    }

    @Override
    public void renderCustom(GuiGraphics g, int pMouseX, int pMouseY, float pPartialTick) {
        list.m_88315_(g, pMouseX, pMouseY, pPartialTick);
    }

    /**
     * The choice is handed to the reader before m_7379_ runs, so the selection is already applied
     * once the screen closes. The index is passed through exactly as the list reported it.
     */
    private void onControllerSelected(int index) {
        ControllerReader.getInstance().selectController(index);
        m_7379_();
    }
}
