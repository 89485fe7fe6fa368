// Stand-in for Minecraft 1.20.1's ControlsScreen (SRG names): the Options > Controls page with its Done button.
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ControlsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public ControlsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("controls.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    /**
     * Adds only Done; the real page also has Mouse Settings, Key Binds and option buttons.
     */
    @Override protected void m_7856_() {
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> f_96541_.m_91152_(lastScreen)).m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 72, 310, 20).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 15, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
