// Stand-in for Minecraft 1.20.1's ServerPlayer (SRG names); a player on the server with its connection; messages it is shown are kept.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private final ItemStack[] lastSentSlots = new ItemStack[41];
    /** What displayClientMessage showed this player, oldest first. */
    public final List<Component> shownMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.m_274561_(0, 0, 0), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    /** teleportTo: moves the player through its connection, so its client follows. */
    @Override public void m_6021_(double x, double y, double z) { f_8906_.m_9774_(x, y, z, m_146908_(), m_146909_()); }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public void m_5661_(Component message, boolean actionBar) { shownMessages.add(message); }
    /** tick, then the inventory slots that changed go to the client, as the game's menu sync does. */
    @Override public void m_8119_() {
        super.m_8119_();
        for (int i = 0; i < lastSentSlots.length; i++) {
            ItemStack now = m_150109_().m_8020_(i);
            if (lastSentSlots[i] != null && ItemStack.m_41728_(lastSentSlots[i], now)) continue;
            lastSentSlots[i] = now.m_41777_();
            f_8906_.send(new ClientboundContainerSetSlotPacket(-2, 0, i, now.m_41777_()));
        }
    }
    /** drop (the drop key): one item of the selected stack, or all of it, is taken off its slot, then tossed (ItemTossEvent,
     *  then the item entity unless canceled); false when nothing is tossed. */
    public boolean m_182294_(boolean dropAll) {
        ItemStack selected = m_150109_().m_36056_();
        if (selected.m_41619_()) return false;
        ItemStack taken = selected.m_41777_();
        taken.m_41764_(dropAll ? selected.m_41613_() : 1);
        selected.m_41774_(taken.m_41613_());
        return m_36176_(taken, true) != null;
    }
    /** resetSentInfo: the stand-in caches nothing that would need resending. */
    public void m_9233_() {}
}
