// Stand-in for Minecraft 1.20.1's AbstractSliderButton (SRG names): a 0..1 value set by clicking, dragging or the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Draws a flat track and knob in place of the slider textures. The click sound plays on press
 * through AbstractWidget, while Minecraft's slider plays it on release.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();
    protected abstract void m_5697_();

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (m_252754_() + 4)) / (f_93618_ - 8)); }

    private void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Mth.m_14008_(value, 0.0, 1.0);
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    @Override public void m_5716_(double mouseX, double mouseY) { setValueFromMouse(mouseX); }
    @Override protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) { setValueFromMouse(mouseX); }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_LEFT && keyCode != GLFW.GLFW_KEY_RIGHT) return false;
        setValue(f_93577_ + (keyCode == GLFW.GLFW_KEY_LEFT ? -1f : 1f) / (f_93618_ - 8));
        return true;
    }

    @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF3F3F3F);
        int knob = m_252754_() + (int) (f_93577_ * (f_93618_ - 8));
        graphics.m_280509_(knob, m_252907_(), knob + 8, m_252907_() + f_93619_, 0xFFC0C0C0);
        m_280138_(graphics, Minecraft.m_91087_().f_91062_, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
