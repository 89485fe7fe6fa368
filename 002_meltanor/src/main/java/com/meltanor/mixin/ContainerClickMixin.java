package com.meltanor.mixin;

import com.meltanor.item.FpvGogglesItem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Container click interception.
 *
 * Blocks the player from dragging/swapping a goggle that has no linked drone
 * INTO the helmet slot via normal inventory interactions.
 *
 * Interception targets:
 *   PICKUP / PICKUP_ALL  - if the carried stack is a goggle with no linked drone -> cancel
 *   SWAP (hotbar keys)   - if the stack being swapped IN to the helmet slot is a
 *                          goggle with no linked drone -> cancel
 *
 * All other click types and all non-goggle items pass through.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class ContainerClickMixin {

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void meltanor$blockDragDropGoggles(
            int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {

        // Only intercept the player's own inventory menu
        if (!((Object) this instanceof InventoryMenu)) return;

        // Only care about the helmet slot (menu slot 5)
        if (slotId != 5) return;

        // Work out which ItemStack is being placed into the helmet slot.
        ItemStack toCheck = ItemStack.f_41583_;

        // PICKUP_ALL is treated like PICKUP, so a carried unlinked goggle is blocked either way.
        if (clickType == ClickType.PICKUP || clickType == ClickType.PICKUP_ALL) {
            // Carried stack is going INTO the slot
            ItemStack carried = ((AbstractContainerMenu)(Object) this).m_142621_();
            // An empty carried stack means the click takes an item out of the slot, which is
            // always allowed.
            if (carried.m_41619_()) {
                // Carrying nothing = picking up FROM slot, not placing into it
                return;
            }
            toCheck = carried;

        } else if (clickType == ClickType.SWAP) {
            // 'button' is the inventory index of the stack going INTO the target slot
            toCheck = player.m_150109_().m_8020_(button);

        } else {
            // Other click types don't place into the helmet slot
            return;
        }

        // Allow empty stacks (unequip/remove is fine)
        if (toCheck.m_41619_()) return;

        // Check if the incoming item is a goggle with no linked drone
        if (toCheck.m_41720_() instanceof FpvGogglesItem) {
            Optional<UUID> linked =
                    FpvGogglesItem.getLinkedDroneId(toCheck);
            // Only goggles whose link lookup is empty are stopped. Linked goggles and every other
            // item pass through.
            if (linked.isEmpty()) {
                player.m_5661_(
                        Component.m_237115_("meltanor.goggles.equip_blocked.no_link")
                                .m_130948_(Style.f_131099_.m_178520_(0xFF9436)),
                        true);
                // Cancelling at HEAD leaves both the carried stack and the slot exactly as they
                // were.
                ci.cancel();
            }
        }
    }
}
