/*
 * Adds an extra wide button to the controls screen on the client, and clicking it opens
 * DecideControllerScreen with the controls screen as its parent. Once the controls screen has
 * finished init, onScreenInit finds the Done button by its label, moves it down one row and puts
 * the new button where Done used to be. If there is no Done button, it uses a fixed offset from
 * the screen's f_96544_ value instead. openModelSettingsScreen is a separate entry point that
 * switches to ModelSettingsScreen.
 */
package com.meltanor.gui;

import com.meltanor.gui.screen.ModelSettingsScreen;
import com.meltanor.gui.screen.wizard.DecideControllerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.ControlsScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "meltanor", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class GuiEvents {

    /**
     * The vertical step used both to push Done down and in the fallback position, which keeps the
     * two 20-high buttons a row apart.
     */
    private static final int VANILLA_ROW_PITCH = 24;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof ControlsScreen screen) {
            Button doneBtn = findDoneButton(screen);
            int fpvY;
            if (doneBtn != null) {
                fpvY = doneBtn.m_252907_();
                // Shift Done down one row so the FPV button takes its former spot.
                doneBtn.m_253211_(fpvY + VANILLA_ROW_PITCH);
            } else {
                // Used when no Done button is found: with f_96544_ at 240, for example, the button
                // goes to 240 - 27 - 24 = 189.
                fpvY = screen.f_96544_ - 27 - VANILLA_ROW_PITCH;
            }

            // The x offset of 155 is half of 310, the first value in the call that follows.
            Button fpvButton = Button.m_253074_(
                    Component.m_237115_("meltanor.settings.title"),
                    button -> Minecraft.m_91087_().m_91152_(new DecideControllerScreen(screen))
            ).m_252794_(screen.f_96543_ / 2 - 155, fpvY).m_253046_(310, 20).m_253136_();
            event.addListener(fpvButton);
        }
    }

    private static Button findDoneButton(Screen screen) {
        for (GuiEventListener child : screen.m_6702_()) {
            // The first Button whose label equals the common Done text is returned, and null comes
            // back when none matches, which onScreenInit handles.
            if (child instanceof Button btn && btn.m_6035_().equals(CommonComponents.f_130655_)) {
                return btn;
            }
        }
        return null;
    }

    public static void openModelSettingsScreen(Screen parent) {
        Minecraft.m_91087_().m_91152_(new ModelSettingsScreen(parent));
    }
}
