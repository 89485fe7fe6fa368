/*
 * Abstract screen that holds an optional header addon, an optional footer addon and the screen to
 * return to. m_7856_ passes this screen to each present addon's init, header first. m_88315_ draws
 * in a fixed order: m_280273_, the subclass's renderCustom, the superclass pass, then header and
 * footer last, so they paint over the content. m_7379_ hands previousScreen to f_96541_.m_91152_.
 */
package com.meltanor.gui.screen;

import com.meltanor.gui.addon.ScreenAddon;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base screen with header and footer.
 */
public abstract class FpvScreen extends Screen {

    /**
     * May be null, and m_7379_ passes it on unchanged.
     */
    @Nullable
    protected Screen previousScreen;
    @Nullable
    protected ScreenAddon header;
    @Nullable
    protected ScreenAddon footer;

    /**
     * Header and footer may be null; every hook below skips a null addon.
     */
    public FpvScreen(Screen previousScreen, @Nullable ScreenAddon header, @Nullable ScreenAddon footer) {
        super(Component.m_237119_());
        this.previousScreen = previousScreen;
        this.header = header;
        this.footer = footer;
    }

    @Override
    protected void m_7856_() {
        if (header != null) header.init(this);
        if (footer != null) footer.init(this);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        renderCustom(graphics, mouseX, mouseY, partialTick);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (header != null) header.render(this, graphics, mouseX, mouseY, partialTick);
        if (footer != null) footer.render(this, graphics, mouseX, mouseY, partialTick);
    }

    /** Override to render screen-specific content. */
    public abstract void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(previousScreen);
    }

    /**
     * Forwards to m_142416_ and returns its result typed as T, so code that only holds an
     * FpvScreen can register a widget on it.
     */
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addFpvWidget(T widget) {
        return this.m_142416_(widget);
    }

    @Nullable
    public Screen getPreviousScreen() {
        return previousScreen;
    }
}
