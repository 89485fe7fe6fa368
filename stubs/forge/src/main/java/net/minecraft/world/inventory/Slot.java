// Stand-in for Minecraft 1.20.1's Slot (SRG names); one slot of a container shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    private final int f_40217_;
    public int f_40219_;
    public final int f_40220_, f_40221_;

    public Slot(Container container, int slot, int x, int y) { this.f_40218_ = container; this.f_40217_ = slot; this.f_40220_ = x; this.f_40221_ = y; }
    public ItemStack m_7993_() { return f_40218_.m_8020_(f_40217_); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    /** mayPlace and set. */
    public boolean m_5857_(ItemStack stack) { return true; }
    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(f_40217_, stack); }
}
