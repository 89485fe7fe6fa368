// Stand-in for Minecraft 1.20.1's Gui (Forge's HUD, SRG names): posts each vanilla overlay's RenderGuiOverlayEvent (a
// canceled Pre skips it), then RenderGuiEvent.Post; keeps the action-bar message and the chat lines shown.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class Gui {
    private final Minecraft f_92986_;
    private final List<Component> chat = new ArrayList<>();
    private Component f_92990_;
    private int f_92991_;

    public Gui(Minecraft minecraft) { this.f_92986_ = minecraft; }

    /** The chat lines shown, oldest first. */
    public List<Component> chat() { return chat; }
    /** The action-bar message while it is shown (60 ticks), else null. */
    public Component overlayMessage() { return f_92991_ > 0 ? f_92990_ : null; }

    public void m_93063_(Component message, boolean animateColor) {
        this.f_92990_ = message;
        this.f_92991_ = 60;
    }

    public void m_193832_(boolean paused) { if (f_92991_ > 0) f_92991_--; }

    public void m_280421_(GuiGraphics graphics, float partialTick) {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(f_92986_.m_91268_(), graphics, partialTick, overlay.type())))
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(f_92986_.m_91268_(), graphics, partialTick, overlay.type()));
        }
        if (f_92991_ > 0 && f_92990_ != null)
            graphics.m_280653_(f_92986_.f_91062_, f_92990_, graphics.m_280182_() / 2, graphics.m_280206_() - 68, 0xFFFFFF);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(f_92986_.m_91268_(), graphics, partialTick));
    }
}
