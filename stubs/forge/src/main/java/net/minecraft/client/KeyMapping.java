// Stand-in for Minecraft 1.20.1's KeyMapping (SRG names): a named key whose presses queue up until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<Integer, List<KeyMapping>> f_90810_ = new HashMap<>();
    private final String f_90813_;
    private final InputConstants.Key f_90816_;
    private boolean f_90817_;
    private int f_90818_;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.f_90813_ = name;
        this.f_90816_ = type.m_84895_(keyCode);
        f_90810_.computeIfAbsent(keyCode, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: every mapping bound to it queues one click. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : f_90810_.getOrDefault(key.m_84873_(), List.of())) mapping.f_90818_++;
    }

    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : f_90810_.getOrDefault(key.m_84873_(), List.of())) mapping.f_90817_ = down;
    }

    public boolean m_90857_() { return f_90817_; }

    public boolean m_90859_() {
        if (f_90818_ == 0) return false;
        f_90818_--;
        return true;
    }

    public String m_90860_() { return f_90813_; }
    public InputConstants.Key getKey() { return f_90816_; }

    public Component m_90863_() {
        int code = f_90816_.m_84873_();
        return code >= 32 && code < 127 ? Component.m_237113_(String.valueOf((char) Character.toLowerCase(code))) : Component.m_237115_(f_90816_.m_84874_());
    }

    /**
     * Orders by raw name alone, and the category given to the constructor is never kept; Minecraft
     * compares categories first, then translated names.
     */
    @Override public int compareTo(KeyMapping other) { return f_90813_.compareTo(other.f_90813_); }
}
