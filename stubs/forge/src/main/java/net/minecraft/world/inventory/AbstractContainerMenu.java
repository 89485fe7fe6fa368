// Stand-in for Minecraft 1.20.1's AbstractContainerMenu (SRG names); a menu's slots and the stack on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122782_();
    private ItemStack carried = ItemStack.f_41583_;

    protected Slot m_38897_(Slot slot) { slot.f_40219_ = f_38839_.size(); f_38839_.add(slot); return slot; }
    public ItemStack m_142621_() { return carried; }

    /** clicked: a pickup swaps the carried stack with the slot's where the slot takes it; a swap exchanges the slot's
     *  stack with the player's inventory slot 'button'. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        Slot slot = f_38839_.get(slotId);
        ItemStack inSlot = slot.m_7993_();
        if (type == ClickType.SWAP) {
            ItemStack other = player.m_150109_().m_8020_(button);
            if (!other.m_41619_() && !slot.m_5857_(other)) return;
            player.m_150109_().m_6836_(button, inSlot);
            slot.m_5852_(other);
        } else if (carried.m_41619_() || slot.m_5857_(carried)) {
            slot.m_5852_(carried);
            carried = inSlot;
        }
    }
}
