// Stand-in for Minecraft 1.20.1's AbstractWidget (SRG names): a box with a message that takes clicks, drags and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Holds position, size, message, the active and visible flags and focus, and handles clicks on the
 * box.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    protected int f_93618_, f_93619_;
    private int f_93620_, f_93621_;
    private Component f_93614_;
    public boolean f_93623_ = true, f_93624_ = true;
    private boolean f_93616_;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.f_93614_ = message;
    }

    /**
     * Only calls m_87963_ when visible; no hover state or tooltip is updated, unlike Minecraft's
     * widget.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** Draws the message centred in the box, as the vanilla widgets do. */
    protected void m_280138_(GuiGraphics graphics, net.minecraft.client.gui.Font font, int color) {
        // The colour is always opaque and a wide message never scrolls, unlike Minecraft, which
        // applies the widget's alpha and scrolls text that does not fit.
        graphics.m_280653_(font, m_6035_(), f_93620_ + f_93618_ / 2, f_93621_ + (f_93619_ - 8) / 2, color | 0xFF000000);
    }

    public void m_5716_(double mouseX, double mouseY) {}
    public void m_7691_(double mouseX, double mouseY) {}
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {}

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && m_7972_(button) && m_93680_(mouseX, mouseY)) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!m_7972_(button)) return false;
        m_7691_(mouseX, mouseY);
        return true;
    }

    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!m_7972_(button)) return false;
        m_7212_(mouseX, mouseY, dragX, dragY);
        return true;
    }

    protected boolean m_7972_(int button) { return button == 0; }
    protected boolean m_93680_(double mouseX, double mouseY) { return f_93623_ && f_93624_ && inside(mouseX, mouseY); }
    @Override public boolean m_5953_(double mouseX, double mouseY) { return f_93623_ && f_93624_ && inside(mouseX, mouseY); }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= f_93620_ && mouseY >= f_93621_ && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
    }

    public void m_7435_(SoundManager soundManager) { soundManager.m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1f)); }

    @Override public boolean m_93696_() { return f_93616_; }
    @Override public void m_93692_(boolean focused) { this.f_93616_ = focused; }
    public int m_252754_() { return f_93620_; }
    public int m_252907_() { return f_93621_; }
    public void m_252865_(int x) { this.f_93620_ = x; }
    public void m_253211_(int y) { this.f_93621_ = y; }
    public void m_93674_(int width) { this.f_93618_ = width; }
    public void m_93666_(Component message) { this.f_93614_ = message; }
    public Component m_6035_() { return f_93614_; }
}
