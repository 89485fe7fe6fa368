// Stand-in for Minecraft 1.20.1's AbstractContainerEventHandler (SRG names): keeps the focused child and the drag flag.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener f_94675_;
    private boolean f_94676_;

    @Override public final boolean m_7282_() { return f_94676_; }
    @Override public final void m_7897_(boolean dragging) { this.f_94676_ = dragging; }
    @Override public GuiEventListener m_7222_() { return f_94675_; }

    @Override public void m_7522_(GuiEventListener listener) {
        if (f_94675_ != null) f_94675_.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        this.f_94675_ = listener;
    }
}
