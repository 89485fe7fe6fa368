// Stand-in for Minecraft's Options: the movement key mappings (GLFW key codes W, S, A, D, space, left shift).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUp = key("key.forward", 87);
    public final KeyMapping keyDown = key("key.back", 83);
    public final KeyMapping keyLeft = key("key.left", 65);
    public final KeyMapping keyRight = key("key.right", 68);
    public final KeyMapping keyJump = key("key.jump", 32);
    public final KeyMapping keyShift = key("key.sneak", 340);

    private static KeyMapping key(String name, int code) {
        return new KeyMapping(name, InputConstants.Type.KEYBOARD, code, KeyMapping.Category.MOVEMENT);
    }
}
