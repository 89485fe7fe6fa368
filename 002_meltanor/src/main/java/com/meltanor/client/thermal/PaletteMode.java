/*
 * Lists three palettes; `next` cycles WHITE_HOT, BLACK_HOT, IRONBOW, then wraps around.
 */
package com.meltanor.client.thermal;

public enum PaletteMode { WHITE_HOT, BLACK_HOT, IRONBOW;
    public PaletteMode next() {
        PaletteMode[] vals = values();
        return vals[(ordinal() + 1) % vals.length];
    }
}
