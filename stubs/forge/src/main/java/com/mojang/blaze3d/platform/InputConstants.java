// Stand-in for Blaze3D's InputConstants: key types and keys by code.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key m_84895_(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public int m_84873_() { return value; }
        /** Key name as the host's language shows it (e.g. "key.keyboard.n"). */
        public String m_84874_() { return value < 0 ? "key.keyboard.unknown" : "key.keyboard." + (value >= 32 && value < 127 ? String.valueOf((char) Character.toLowerCase(value)) : value); }
    }
}
