/*
 * Holds one named element's grid position, visibility and optional text override, and converts it
 * to and from an NBT compound for saving. Positions are plain floats with no clamping here, so
 * fractional positions survive a round trip. equals, hashCode and toString cover all five fields,
 * so two elements with the same name but a different position or text are not equal.
 */
package com.meltanor.client.osd;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/**
 * A placed OSD element on the screen grid.
 * Position is in grid coordinates (0–29 horizontal, 0–15 vertical)
 * which maps directly to MAX7456 cell positions.
 */
public class OsdElement {
    private final String name;
    private float x;
    private float y;
    private boolean visible;
    /**
     * null means no override. toNbt leaves the key out, and fromNbt keeps the field null when the
     * key is absent.
     */
    private String customText;

    public OsdElement(String name, float x, float y, boolean visible) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.visible = visible;
        this.customText = null;
    }

    public OsdElement(String name, float x, float y, boolean visible, String customText) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.visible = visible;
        this.customText = customText;
    }

    public String getName() { return name; }
    public float getX() { return x; }
    public float getY() { return y; }
    public boolean isVisible() { return visible; }
    public String getCustomText() { return customText; }

    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setCustomText(String customText) { this.customText = customText; }

    // ---- NBT persistence ----

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);      // putString
        tag.m_128350_("x", x);            // putFloat
        tag.m_128350_("y", y);            // putFloat
        tag.m_128379_("visible", visible); // putBoolean
        // Leaving the key out for null keeps the round trip exact, because fromNbt sets customText
        // only when the key exists.
        if (customText != null) {
            tag.m_128359_("customText", customText);
        }
        return tag;
    }

    public static OsdElement fromNbt(CompoundTag tag) {
        // Missing keys are not checked here. The compound getters return their defaults, so a tag
        // without x or visible gives 0 or false.
        OsdElement elem = new OsdElement(
            tag.m_128461_("name"),        // getString
            tag.m_128457_("x"),           // getFloat
            tag.m_128457_("y"),           // getFloat
            tag.m_128471_("visible")      // getBoolean
        );
        if (tag.m_128441_("customText")) {  // contains
            elem.setCustomText(tag.m_128461_("customText"));
        }
        return elem;
    }

    // ---- Equality ----

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OsdElement that)) return false;
        // Float.compare is used instead of ==, so NaN positions equal each other and 0.0 differs
        // from -0.0. This matches the boxed floats that hashCode hashes.
        return Float.compare(that.x, x) == 0
            && Float.compare(that.y, y) == 0
            && visible == that.visible
            && Objects.equals(name, that.name)
            && Objects.equals(customText, that.customText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, x, y, visible, customText);
    }

    @Override
    public String toString() {
        return "OsdElement{" + name + " (" + x + "," + y + ") "
            + "visible=" + visible + (customText != null ? " text=" + customText : "") + "}";
    }
}
