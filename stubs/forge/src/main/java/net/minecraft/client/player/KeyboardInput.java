// Stand-in for Minecraft 1.20.1's KeyboardInput (SRG names): movement from the options' key mappings.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options f_108578_;

    public KeyboardInput(Options options) { this.f_108578_ = options; }

    @Override public void m_214106_(boolean slowMovement, float slowFactor) {
        f_108568_ = f_108578_.f_92085_.m_90857_();
        f_108569_ = f_108578_.f_92087_.m_90857_();
        f_108570_ = f_108578_.f_92086_.m_90857_();
        f_108571_ = f_108578_.f_92088_.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0f : f_108568_ ? 1f : -1f;
        f_108566_ = f_108570_ == f_108571_ ? 0f : f_108570_ ? 1f : -1f;
        f_108572_ = f_108578_.f_92089_.m_90857_();
        f_108573_ = f_108578_.f_92090_.m_90857_();
        if (slowMovement) { f_108566_ *= slowFactor; f_108567_ *= slowFactor; }
    }
}
