package com.meltanor.gui.addon;

import com.meltanor.gui.WizardConfig;
import com.meltanor.gui.screen.FpvScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Header: the page title centred in the header band, plus a wiki button at the right margin on
 * pages that walk the player through a device step.
 */
public class WizardHeader extends ScreenAddon {
    private final Component title;
    private final boolean showWiki;

    public WizardHeader(Component title, boolean showWiki) {
        this.title = title;
        this.showWiki = showWiki;
    }

    @Override
    public void init(FpvScreen screen) {
        if (!showWiki) return;
        // Same row as ServerTitleWikiHeader's buttons, flush with the right margin.
        int x = screen.f_96543_ - WizardConfig.right - WizardConfig.shortButtonWidth;
        screen.addFpvWidget(Button.m_253074_(
                Component.m_237115_("meltanor.header.wiki"),
                b -> ServerTitleWikiHeader.openUrl(ServerTitleWikiHeader.WIKI_URL)
        ).m_252794_(x, WizardConfig.headerTop).m_253046_(WizardConfig.shortButtonWidth, 20).m_253136_());
    }

    @Override
    public void render(FpvScreen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Vertically centred in the band above the lists, which start at headerHeight.
        Font font = Minecraft.m_91087_().f_91062_;
        int y = (WizardConfig.headerHeight - font.f_92710_) / 2;
        graphics.m_280653_(font, title, screen.f_96543_ / 2, y, 0xFFFFFF);
    }
}
