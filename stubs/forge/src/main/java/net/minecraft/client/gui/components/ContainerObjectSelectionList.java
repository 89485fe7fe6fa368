// Stand-in for Minecraft 1.20.1's ContainerObjectSelectionList (SRG names): rows that hold their own widgets.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> implements ContainerEventHandler {
        private GuiEventListener f_94669_;
        private boolean f_94670_;

        @Override public boolean m_7282_() { return f_94670_; }
        @Override public void m_7897_(boolean dragging) { this.f_94670_ = dragging; }
        @Override public GuiEventListener m_7222_() { return f_94669_; }

        @Override public void m_7522_(GuiEventListener listener) {
            if (f_94669_ != null) f_94669_.m_93692_(false);
            if (listener != null) listener.m_93692_(true);
            this.f_94669_ = listener;
        }


        public abstract List<? extends NarratableEntry> m_142437_();
    }
}
