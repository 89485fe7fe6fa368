// Stand-in for Minecraft 1.20.1's LocalPlayer (SRG names): the client's own player; reads movement input each tick (with
// Forge's MovementInputUpdateEvent) and shows its messages on the HUD.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    public Input f_108618_;
    protected final Minecraft f_108619_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.m_105144_());
        this.f_108619_ = minecraft;
        this.f_108617_ = connection;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    @Override public boolean isControlledByLocalInstance() { return true; }

    @Override public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) f_108619_.f_91065_.m_93063_(message, false);
        else f_108619_.f_91065_.chat().add(message);
    }

    @Override protected void aiStep() {
        // Fixed at 0.3; the real player adds the Swift Sneak bonus.
        f_108618_.m_214106_(m_6144_(), 0.3f);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        // Adds velocity straight from the input; the real player feeds the impulses to its travel
        // logic.
        float speed = m_20096_() ? 0.1f : 0.02f;
        double strafe = f_108618_.f_108566_ * 0.98 * speed, forward = f_108618_.f_108567_ * 0.98 * speed;
        double sin = Math.sin(Math.toRadians(m_146908_())), cos = Math.cos(Math.toRadians(m_146908_()));
        m_20256_(m_20184_().m_82520_(strafe * cos - forward * sin, f_108618_.f_108572_ && m_20096_() ? 0.42 : 0.0, forward * cos + strafe * sin));
        super.aiStep();
    }
}
