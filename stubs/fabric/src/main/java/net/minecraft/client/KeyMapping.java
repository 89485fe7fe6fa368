// Stand-in for Minecraft's KeyMapping: a named binding to a key, held down or clicked.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** A key went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Type type, int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.type == type && mapping.key == key) {
                mapping.down = down;
            }
        }
    }

    /** A key was pressed: every mapping bound to it counts one click. */
    public static void click(InputConstants.Type type, int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.type == type && mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
