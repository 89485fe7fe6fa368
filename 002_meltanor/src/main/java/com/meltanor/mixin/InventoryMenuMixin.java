package com.meltanor.mixin;

import com.meltanor.item.FpvGogglesItem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks shift+click (quick move) of FPV goggles that have no linked drone.
 *
 * Shift+click out of the head slot is always allowed. Other goggles stacks
 * are only moved when they are linked to a drone; otherwise the quick move
 * is cancelled and the player gets an action-bar message.
 */
@Mixin(InventoryMenu.class)
public class InventoryMenuMixin {

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void meltanor$blockShiftClickGoggles(Player player, int index,
                                                 CallbackInfoReturnable<ItemStack> cir) {
        InventoryMenu menu = (InventoryMenu) (Object) this;
        // Guard bounds — vanilla handles invalid indices itself
        if (index < 0 || index >= menu.f_38839_.size()) return;

        Slot sourceSlot = menu.f_38839_.get(index);
        // Null slots and slots where m_6657_ is false fall through to vanilla.
        if (sourceSlot == null || !sourceSlot.m_6657_()) return;

        // Shift-click out of the helmet slot: always allow
        if (index == 5) return;

        ItemStack stack = sourceSlot.m_7993_();
        if (!(stack.m_41720_() instanceof FpvGogglesItem)) return;

        // The check sends the message itself, so every blocked shift-click shows it again.
        if (!meltanor$isValidGoggles(player, stack)) {
            // Cancel the shift-click so the goggles stay in their source slot
            cir.setReturnValue(ItemStack.f_41583_);
        }
    }

    /**
     * Returns true if the given goggles stack is linked to a drone.
     * Shows an action-bar message when the check fails.
     */
    @Unique
    private static boolean meltanor$isValidGoggles(Player player, ItemStack goggles) {
        Optional<UUID> linkedId = FpvGogglesItem.getLinkedDroneId(goggles);
        if (linkedId.isEmpty()) {
            // The true flag sends the message to the action bar, not to chat.
            player.m_5661_(Component.m_237115_("meltanor.goggles.equip_blocked.no_link")
                .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
            return false;
        }
        return true;
    }
}
