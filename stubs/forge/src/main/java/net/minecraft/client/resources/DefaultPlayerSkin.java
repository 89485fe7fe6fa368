// Stand-in for Minecraft 1.20.1's DefaultPlayerSkin (SRG names): Steve or Alex by UUID, as the game picks them.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation f_118621_ = new ResourceLocation("textures/entity/player/wide/steve.png");
    private static final ResourceLocation f_118622_ = new ResourceLocation("textures/entity/player/slim/alex.png");

    public static ResourceLocation m_118626_() { return f_118621_; }
    public static ResourceLocation m_118627_(UUID uuid) { return (uuid.hashCode() & 1) == 1 ? f_118622_ : f_118621_; }
    public static String m_118629_(UUID uuid) { return (uuid.hashCode() & 1) == 1 ? "slim" : "default"; }
}
