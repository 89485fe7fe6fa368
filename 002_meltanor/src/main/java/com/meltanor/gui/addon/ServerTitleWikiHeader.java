/*
 * A header addon that places two 60-wide buttons side by side, centred at the top of an FpvScreen.
 * Each button passes its fixed address to openUrl, and render draws the bold settings title near
 * the top edge. openUrl is package-private and static, so other addons in this package can reuse
 * it. Errors from building or opening the URI are swallowed, so a failed click leaves the screen
 * unchanged with no message.
 */
package com.meltanor.gui.addon;

import com.meltanor.gui.WizardConfig;
import com.meltanor.gui.screen.FpvScreen;

import java.net.URI;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ServerTitleWikiHeader extends ScreenAddon {

    static final String WIKI_URL = "https://docs.example/wiki";
    private static final String SERVER_URL = "https://chat.example/invite";

    private Button serverButton;
    private Button wikiButton;

    @Override
    public void init(FpvScreen screen) {
        // With centerX at 160, for example, the server button spans 96 to 156 and the wiki button
        // spans 164 to 224, leaving an 8-pixel gap made of spacing on each side of the centre.
        int centerX = screen.f_96543_ / 2;
        int buttonWidth = 60;
        int spacing = 4;

        serverButton = Button.m_253074_(
                Component.m_237115_("meltanor.header.server"),
                button -> openUrl(SERVER_URL)
        ).m_252794_(centerX - buttonWidth - spacing, WizardConfig.headerTop).m_253046_(buttonWidth, 20).m_253136_();

        wikiButton = Button.m_253074_(
                Component.m_237115_("meltanor.header.wiki"),
                button -> openUrl(WIKI_URL)
        ).m_252794_(centerX + spacing, WizardConfig.headerTop).m_253046_(buttonWidth, 20).m_253136_();

        screen.addFpvWidget(serverButton);
        screen.addFpvWidget(wikiButton);
    }

    @Override
    public void render(FpvScreen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Passes the bold settings title along with half of f_96543_, 2 and 0xFFFFFF as the
        // remaining arguments.
        graphics.m_280653_(
                Minecraft.m_91087_().f_91062_,
                Component.m_237115_("meltanor.settings.title")
                        .m_130940_(ChatFormatting.BOLD),
                screen.f_96543_ / 2, 2, 0xFFFFFF
        );
    }

    static void openUrl(String url) {
        // Any exception is caught here, including a syntax error from the URI constructor.
        try {
            Util.m_137581_().m_137648_(new URI(url));
        } catch (Exception ignored) {}
    }
}
