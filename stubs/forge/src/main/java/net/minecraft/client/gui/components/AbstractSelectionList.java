// Stand-in for Minecraft 1.20.1's AbstractSelectionList (SRG names): a scrolling column of rows between y0 and y1.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.util.Mth;

/**
 * Lists rows with no header offset, and draws at most a flat background and the entries, with no
 * textures, shading or scrollbar, unlike Minecraft's list.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
    protected final Minecraft f_93386_;
    protected final int f_93387_;
    private final List<E> f_93385_ = new ArrayList<>();
    protected int f_93388_, f_93390_, f_93391_, f_93392_, f_93393_;
    private boolean f_93396_ = true, f_93398_;
    private double f_93400_;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93388_ = width;
        this.f_93390_ = y0;
        this.f_93391_ = y1;
        this.f_93387_ = itemHeight;
        this.f_93393_ = 0;
        this.f_93392_ = width;
    }

    public void m_93488_(boolean renderBackground) { this.f_93396_ = renderBackground; }
    /**
     * The argument is ignored in this stub; Minecraft uses it to decide whether to draw the top
     * and bottom borders.
     */
    public void m_93496_(boolean renderTopAndBottom) {}

    public int m_5759_() { return 220; }
    public int m_5747_() { return f_93393_ + f_93388_ / 2 - m_5759_() / 2 + 2; }
    protected int m_5756_() { return f_93388_ / 2 + 124; }

    @Override public final List<E> m_6702_() { return f_93385_; }
    protected final void m_93516_() { f_93385_.clear(); f_93400_ = 0; }
    protected int m_5773_() { return f_93385_.size(); }

    protected int m_7085_(E entry) {
        entry.f_93521_ = this;
        f_93385_.add(entry);
        return f_93385_.size() - 1;
    }

    protected int m_5775_() { return m_5773_() * f_93387_; }
    public int m_93518_() { return Math.max(0, m_5775_() - (f_93391_ - f_93390_ - 4)); }
    public double m_93517_() { return f_93400_; }
    public void m_93410_(double scroll) { this.f_93400_ = Mth.m_14008_(scroll, 0.0, m_93518_()); }
    protected int m_7610_(int index) { return f_93390_ + 4 - (int) f_93400_ + index * f_93387_; }

    protected final E m_93412_(double mouseX, double mouseY) {
        int half = m_5759_() / 2, center = f_93393_ + f_93388_ / 2;
        int offset = Mth.m_14107_(mouseY - f_93390_) + (int) f_93400_ - 4;
        int index = offset / f_93387_;
        return mouseX < m_5756_() && mouseX >= center - half && mouseX <= center + half && index >= 0 && offset >= 0 && index < m_5773_() ? f_93385_.get(index) : null;
    }

    protected void m_7154_(GuiGraphics graphics, int x, int y) {}

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = m_5953_(mouseX, mouseY) ? m_93412_(mouseX, mouseY) : null;
        // With background drawing on, the list fills its whole box with one dark rectangle instead
        // of Minecraft's background texture.
        if (f_93396_) graphics.m_280509_(f_93393_, f_93390_, f_93392_, f_93391_, 0xFF202020);
        int rowLeft = m_5747_();
        graphics.m_280588_(f_93393_, f_93390_, f_93392_, f_93391_);
        for (int i = 0; i < m_5773_(); i++) {
            int top = m_7610_(i);
            if (top + f_93387_ >= f_93390_ && top <= f_93391_) {
                E entry = f_93385_.get(i);
                entry.m_6311_(graphics, i, top, rowLeft, m_5759_(), f_93387_ - 4, mouseX, mouseY, Objects.equals(hovered, entry), partialTick);
            }
        }
        graphics.m_280618_();
    }

    @Override public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= f_93390_ && mouseY <= f_93391_ && mouseX >= f_93393_ && mouseX <= f_93392_;
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        f_93398_ = button == 0 && mouseX >= m_5756_() && mouseX < m_5756_() + 6;
        if (!m_5953_(mouseX, mouseY)) return false;
        E entry = m_93412_(mouseX, mouseY);
        if (entry != null && entry.m_6375_(mouseX, mouseY, button)) {
            m_7522_(entry);
            m_7897_(true);
            return true;
        }
        return f_93398_;
    }

    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (m_7222_() != null) m_7222_().m_6348_(mouseX, mouseY, button);
        m_7897_(false);
        return false;
    }

    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.m_7979_(mouseX, mouseY, button, dragX, dragY)) return true;
        if (button != 0 || !f_93398_) return false;
        // Minecraft sizes the drag by the scrollbar knob and snaps to either end when the cursor
        // leaves the list. This stub instead moves maxScroll / (y1 - y0) per pixel: for example,
        // with a max scroll of 100 over a height of 200, a 10-pixel drag scrolls by 5.
        m_93410_(f_93400_ + dragY * Math.max(1, m_93518_()) / Math.max(1, f_93391_ - f_93390_));
        return true;
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(f_93400_ - delta * f_93387_ / 2.0);
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        protected AbstractSelectionList<E> f_93521_;

        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override public boolean m_5953_(double mouseX, double mouseY) { return Objects.equals(f_93521_.m_93412_(mouseX, mouseY), this); }
        @Override public void m_93692_(boolean focused) {}
        @Override public boolean m_93696_() { return f_93521_.m_7222_() == this; }
    }
}
