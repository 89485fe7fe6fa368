// Stand-in for Minecraft's KeyboardHandler: GLFW's key callback; in game (no screen open) a key event by GLFW key code
// reaches the key mappings bound to that code: held while down, one click per press.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    /** GLFW key actions. */
    private static final int RELEASE = 0;
    private static final int PRESS = 1;

    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        if (minecraft.screen == null) {
            KeyMapping.set(InputConstants.Type.KEYBOARD, key, action != RELEASE);
            if (action == PRESS) {
                KeyMapping.click(InputConstants.Type.KEYBOARD, key);
            }
        }
    }
}
