// Stand-in for Minecraft 1.20.1's RemotePlayer: another player on the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** tick: as any player's; the server's moves reach it through lerpTo. */
    @Override public void m_8119_() { super.m_8119_(); }
}
