package com.meltanor.mixin;

import com.meltanor.FPVClientMod;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.DroneLinkManager;
import com.meltanor.item.FpvGogglesItem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts item placement into inventory slots.
 * Blocks FPV Goggles from being placed into the FPV Tab slot unless they are linked
 * to a drone that is known and has a battery.
 */
@Mixin(Slot.class)
public class SlotMixin {

    @Shadow @Final public Container f_40218_; // slot.container
    @Shadow @Final private int f_40217_; // slot.getContainerSlot()

    /**
     * This hook only ever forces false. When no rule below rejects the stack, the callback stays
     * unset and vanilla mayPlace decides as usual.
     */
    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void meltanor$onMayPlace(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (!(stack.m_41720_() instanceof FpvGogglesItem)) {
            return;
        }

        // Slots backed by any other Container are left to vanilla, even when they have index 5.
        if (!(this.f_40218_ instanceof Inventory)) {
            return;
        }

        // Only enforce this on the FPV Tab slot (index 5)
        if (this.f_40217_ != 5) {
            return;
        }

        Inventory inventory = (Inventory) this.f_40218_;
        Player player = inventory.f_35978_;
        if (player == null) return;

        // Goggles without a linked drone id are always rejected, on either side.
        Optional<UUID> droneIdOpt = FpvGogglesItem.getLinkedDroneId(stack);
        if (droneIdOpt.isEmpty()) {
            cir.setReturnValue(false);
            return;
        }

        DroneEntity drone = null;
        // The two sides find the drone differently. The first branch asks FPVClientMod, and the
        // ServerLevel branch resolves the UUID directly.
        if (player.m_9236_().f_46443_) {
            Optional<DroneEntity> dOpt = FPVClientMod.findDroneById(player, droneIdOpt.get());
            if (dOpt.isPresent()) drone = dOpt.get();
        } else if (player.m_9236_() instanceof ServerLevel serverLevel) {
            Entity e = serverLevel.m_8791_(droneIdOpt.get());
            if (e instanceof DroneEntity den) drone = den;
        }

        // A drone that is found but has no battery is rejected on either side.
        if (drone != null) {
            if (!drone.hasBattery()) {
                cir.setReturnValue(false);
                return;
            }
        } else {
            if (!player.m_9236_().f_46443_ && !DroneLinkManager.isDroneLinked(droneIdOpt.get())) {
                // If it's a server, and it's not linked, definitely block.
                // If it's just missing from the client's view, allow it.
                cir.setReturnValue(false);
                return;
            }
        }
    }
}
