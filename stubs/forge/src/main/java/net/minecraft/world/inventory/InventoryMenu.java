// Stand-in for Minecraft 1.20.1's InventoryMenu (SRG names); the player's menu: crafting result and grid (0-4), armor head to feet (5-8), main (9-35), hotbar (36-44), offhand (45).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final NonNullList<ItemStack> craftSlots = NonNullList.m_122780_(5, ItemStack.f_41583_);
    public final Player f_39974_;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        this.f_39974_ = owner;
        Container craft = new Container() {
            public int m_6643_() { return craftSlots.size(); }
            public ItemStack m_8020_(int i) { return craftSlots.get(i); }
            public void m_6836_(int i, ItemStack s) { craftSlots.set(i, s); }
        };
        for (int i = 0; i < 5; i++) m_38897_(new Slot(craft, i, 0, 0));
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    /** quickMoveStack (shift-click): main and hotbar trade stacks; the other slots move theirs to main and hotbar.
     *  The stack goes whole into the first empty slot that takes it; returns it, or empty when nothing moved. */
    public ItemStack m_7648_(Player player, int index) {
        Slot from = f_38839_.get(index);
        ItemStack stack = from.m_7993_();
        int start = index >= 9 && index < 36 ? 36 : 9, end = index >= 36 && index < 45 ? 36 : 45;
        for (int i = start; i < end && !stack.m_41619_(); i++) {
            Slot to = f_38839_.get(i);
            if (to.m_6657_() || !to.m_5857_(stack)) continue;
            to.m_5852_(stack);
            from.m_5852_(ItemStack.f_41583_);
            return stack;
        }
        return ItemStack.f_41583_;
    }
}
