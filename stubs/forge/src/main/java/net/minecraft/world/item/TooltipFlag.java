// Stand-in for Minecraft 1.20.1's TooltipFlag (SRG names).
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean m_7050_();
}
