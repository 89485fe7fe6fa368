// Stand-in for Minecraft 1.20.1's MouseHandler (SRG names): GLFW cursor, button and scroll callbacks, handed to the open
// screen in GUI coordinates; scrolling in game posts Forge's MouseScrollingEvent.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Turns GLFW callbacks into screen events in GUI coordinates. In game, a click only updates the
 * button states, unlike Minecraft, which also presses the mouse key mappings; a scroll only posts
 * MouseScrollingEvent, with no sensitivity applied and no hotbar change.
 */
public class MouseHandler {
    private final Minecraft f_91503_;
    private double f_91507_, f_91508_;
    private int f_91510_ = -1;
    private final boolean[] down = new boolean[3];

    public MouseHandler(Minecraft minecraft) { this.f_91503_ = minecraft; }

    public double m_91589_() { return f_91507_; }
    public double m_91594_() { return f_91508_; }
    private double guiX() { return f_91507_ * f_91503_.m_91268_().m_85445_() / f_91503_.m_91268_().m_85441_(); }
    private double guiY() { return f_91508_ * f_91503_.m_91268_().m_85446_() / f_91503_.m_91268_().m_85442_(); }

    public void m_91561_(long window, double xpos, double ypos) {
        double oldX = guiX(), oldY = guiY();
        this.f_91507_ = xpos;
        this.f_91508_ = ypos;
        Screen screen = f_91503_.f_91080_;
        if (screen != null) {
            screen.m_94757_(guiX(), guiY());
            if (f_91510_ != -1) screen.m_7979_(guiX(), guiY(), f_91510_, guiX() - oldX, guiY() - oldY);
        }
    }

    public void m_91530_(long window, int button, int action, int modifiers) {
        boolean press = action == 1;
        if (button >= 0 && button < down.length) down[button] = press;
        Screen screen = f_91503_.f_91080_;
        if (screen == null) return;
        if (press) {
            f_91510_ = button;
            screen.m_6375_(guiX(), guiY(), button);
        } else {
            f_91510_ = -1;
            screen.m_6348_(guiX(), guiY(), button);
        }
    }

    public void m_91526_(long window, double xoffset, double yoffset) {
        Screen screen = f_91503_.f_91080_;
        if (screen != null) {
            screen.m_6050_(guiX(), guiY(), yoffset);
        } else if (f_91503_.f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yoffset, down[0], down[2], down[1], guiX(), guiY()));
        }
    }
}
