// Stand-in for Minecraft 1.20.1's PlayerInfo (SRG names): a tab-list entry; skins are the default ones.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile f_105299_;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) { this.f_105299_ = profile; }

    public ResourceLocation m_105337_() { return DefaultPlayerSkin.m_118627_(f_105299_.getId()); }
    public String m_105336_() { return DefaultPlayerSkin.m_118629_(f_105299_.getId()); }
}
