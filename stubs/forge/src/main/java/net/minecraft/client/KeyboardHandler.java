// Stand-in for Minecraft 1.20.1's KeyboardHandler (SRG names): a GLFW key callback; keys go to the open screen, or to the
// key mappings in game, then Forge's InputEvent.Key is posted.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft f_90867_;

    public KeyboardHandler(Minecraft minecraft) { this.f_90867_ = minecraft; }

    public void m_90893_(long window, int key, int scanCode, int action, int modifiers) {
        GLFW.setKey(key, action != GLFW.GLFW_RELEASE);
        Screen screen = f_90867_.f_91080_;
        if (screen != null) {
            if (action != GLFW.GLFW_RELEASE) screen.m_7933_(key, scanCode, modifiers);
            else screen.m_7920_(key, scanCode, modifiers);
        } else {
            InputConstants.Key input = InputConstants.Type.KEYSYM.m_84895_(key);
            KeyMapping.m_90837_(input, action != GLFW.GLFW_RELEASE);
            if (action == GLFW.GLFW_PRESS) KeyMapping.m_90835_(input);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    public void m_90889_(long window, int codePoint, int modifiers) {
        Screen screen = f_90867_.f_91080_;
        if (screen != null && Character.isBmpCodePoint(codePoint)) screen.m_5534_((char) codePoint, modifiers);
    }
}
