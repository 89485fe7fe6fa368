// Stand-in for Minecraft 1.20.1's OptionInstance (SRG names): one option's value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String key;
    T f_231481_;

    public OptionInstance(String key, T value) { this.key = key; this.f_231481_ = value; }

    public T m_231551_() { return f_231481_; }
    public void m_231514_(T value) { this.f_231481_ = value; }
    @Override public String toString() { return key + ":" + f_231481_; }
}
