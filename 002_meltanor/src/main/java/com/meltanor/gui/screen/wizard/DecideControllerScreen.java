package com.meltanor.gui.screen.wizard;

import com.meltanor.client.ControllerReader;
import com.meltanor.gui.WizardConfig;
import com.meltanor.gui.addon.BackFooter;
import com.meltanor.gui.addon.WizardHeader;
import com.meltanor.gui.screen.ControllerChoicesScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * First wizard page: shows the bound controller and leads into the controller or keyboard branch.
 * Choosing a device returns here, so the line shows the new choice.
 */
public class DecideControllerScreen extends EmptyListScreen {
    public DecideControllerScreen(Screen previousScreen) {
        super(previousScreen,
                new WizardHeader(Component.m_237115_("meltanor.wizard.decideController.title"), false),
                new BackFooter());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Controller and keyboard side by side, centred as one block like WizardDoneFooter; the
        // device choice spans both below them.
        int buttonWidth = WizardConfig.wideButtonWidth;
        int spacing = WizardConfig.doubleButtonSpacing;
        int totalWidth = buttonWidth * 2 + spacing;
        int startX = this.f_96543_ / 2 - totalWidth / 2;
        int y = this.f_96544_ / 2 - 10;

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("meltanor.wizard.decideController.controller"),
                b -> Minecraft.m_91087_().m_91152_(new CalibrateControllerStickScreen(this))
        ).m_252794_(startX, y).m_253046_(buttonWidth, 20).m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("meltanor.wizard.decideController.keyboard"),
                b -> Minecraft.m_91087_().m_91152_(new CalibrateKeyboardScreen(this))
        ).m_252794_(startX + buttonWidth + spacing, y).m_253046_(buttonWidth, 20).m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("meltanor.settings.chooseController"),
                b -> Minecraft.m_91087_().m_91152_(new ControllerChoicesScreen(this))
        ).m_252794_(startX, y + 24).m_253046_(totalWidth, 20).m_253136_());
    }

    @Override
    public void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderCustom(graphics, mouseX, mouseY, partialTicks);
        // Read every frame, so a device chosen meanwhile shows at once. Without one, stick
        // calibration binds whichever device moves first.
        String name = ControllerReader.getInstance().getControllerName();
        Component device = name != null
                ? Component.m_237110_("meltanor.wizard.decideController.device", name)
                : Component.m_237115_("meltanor.wizard.decideController.noDevice");
        graphics.m_280653_(this.f_96547_, device, this.f_96543_ / 2, 53, 0xFFFFFF);
    }
}
