// Stand-in for Minecraft 1.20.1's EditBox (SRG names): a one-line text field with a cursor, typing and editing keys.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font f_94092_;
    private String f_94093_ = "";
    private int f_94094_ = 32, f_94104_, f_94102_ = 0xE0E0E0;
    private boolean f_94097_ = true;
    private Consumer<String> f_94089_;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.f_94092_ = font;
    }

    public void m_94144_(String value) {
        this.f_94093_ = value.length() > f_94094_ ? value.substring(0, f_94094_) : value;
        this.f_94104_ = f_94093_.length();
        changed();
    }

    public String m_94155_() { return f_94093_; }
    public void m_94151_(Consumer<String> responder) { this.f_94089_ = responder; }
    public void m_94199_(int maxLength) { this.f_94094_ = maxLength; if (f_94093_.length() > maxLength) m_94144_(f_94093_); }
    public void m_94182_(boolean bordered) { this.f_94097_ = bordered; }
    public void m_94202_(int color) { this.f_94102_ = color; }
    public int m_94207_() { return f_94104_; }
    public void m_94120_() {}

    private void changed() { if (f_94089_ != null) f_94089_.accept(f_94093_); }

    private void insert(String text) {
        if (f_94093_.length() + text.length() > f_94094_) text = text.substring(0, Math.max(0, f_94094_ - f_94093_.length()));
        f_94093_ = f_94093_.substring(0, f_94104_) + text + f_94093_.substring(f_94104_);
        f_94104_ += text.length();
        changed();
    }

    private boolean canConsumeInput() { return f_93624_ && m_93696_(); }

    /**
     * Accepts the section sign, which the real field refuses.
     */
    @Override public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127) return false;
        insert(Character.toString(codePoint));
        return true;
    }

    /**
     * Modifiers are ignored here, so there is no selection, word deletion or clipboard key, unlike
     * the real field.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (f_94104_ > 0) { f_94093_ = f_94093_.substring(0, f_94104_ - 1) + f_94093_.substring(f_94104_); f_94104_--; changed(); } }
            case GLFW.GLFW_KEY_DELETE -> { if (f_94104_ < f_94093_.length()) { f_94093_ = f_94093_.substring(0, f_94104_) + f_94093_.substring(f_94104_ + 1); changed(); } }
            case GLFW.GLFW_KEY_RIGHT -> f_94104_ = Math.min(f_94093_.length(), f_94104_ + 1);
            case GLFW.GLFW_KEY_LEFT -> f_94104_ = Math.max(0, f_94104_ - 1);
            case GLFW.GLFW_KEY_HOME -> f_94104_ = 0;
            case GLFW.GLFW_KEY_END -> f_94104_ = f_94093_.length();
            default -> { return false; }
        }
        return true;
    }

    /**
     * Places the cursor by the width of "a" per character, not by the real measured text widths.
     */
    @Override public void m_5716_(double mouseX, double mouseY) {
        int offset = (int) mouseX - m_252754_() - (f_94097_ ? 4 : 0);
        f_94104_ = Math.min(f_94093_.length(), Math.max(0, offset / Math.max(1, f_94092_.m_92895_("a"))));
    }

    /**
     * Draws no cursor, selection, scrolling or black inner fill, unlike the real field.
     */
    @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_94097_) graphics.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int x = f_94097_ ? m_252754_() + 4 : m_252754_();
        int y = f_94097_ ? m_252907_() + (f_93619_ - 8) / 2 : m_252907_();
        graphics.m_280488_(f_94092_, f_94093_, x, y, f_94102_);
    }
}
