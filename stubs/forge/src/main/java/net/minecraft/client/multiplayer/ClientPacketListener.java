// Stand-in for Minecraft 1.20.1's ClientPacketListener (SRG names): the client's connection; keeps the tab list and the
// vanilla packets sent, so a run can read them back (the mod's own packets go through its Forge channel).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft f_104888_;
    private final GameProfile f_104891_;
    private final Map<UUID, PlayerInfo> f_104892_ = new LinkedHashMap<>();
    public final List<Packet<?>> sent = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, GameProfile localProfile) {
        this.f_104888_ = minecraft;
        this.f_104891_ = localProfile;
        addPlayer(localProfile);
    }

    public GameProfile m_105144_() { return f_104891_; }
    public void addPlayer(GameProfile profile) { f_104892_.put(profile.getId(), new PlayerInfo(profile, false)); }
    public void removePlayer(UUID id) { f_104892_.remove(id); }
    public PlayerInfo m_104949_(UUID id) { return f_104892_.get(id); }
    public void m_104955_(Packet<?> packet) { sent.add(packet); }
    /** handleMovePlayer: the player takes the server's position and the client confirms the teleport. */
    @Override public void m_5682_(ClientboundPlayerPositionPacket packet) {
        ClientGamePacketListener.super.m_5682_(packet);
        m_104955_(new ServerboundAcceptTeleportationPacket(packet.m_132825_()));
    }
    @Override public Level clientLevel() { return f_104888_.f_91073_; }
    @Override public Player clientPlayer() { return f_104888_.f_91074_; }
}
