/*
 * Takes over the survival inventory background while the player is in FPV, meaning armed, piloting
 * an active drone, or wearing linked goggles with no signal. In that case vanilla renderBg is
 * cancelled: the background texture is drawn here, followed by a custom player preview. The
 * preview poses the live player entity, renders it with DronePlayerRenderer's inventory flag set,
 * and then puts the saved rotations back.
 */
package com.meltanor.mixin;

import com.meltanor.FPVMod;
import com.meltanor.client.DronePlayerRenderer;
import com.meltanor.item.FpvGogglesItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Custom inventory background and player preview while in FPV.
 */
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin extends EffectRenderingInventoryScreen<InventoryMenu> {
    
    private InventoryScreenMixin() {
        super(null, null, null); // Mixin constructor - won't be called
    }
    
    @Inject(method = "renderBg", at = @At("HEAD"), cancellable = true)
    private void meltanor$renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        // Check if player is in FPV mode
        if (!meltanor$shouldOverride()) return;
        
        // Cancelling also drops vanilla's own player preview, which is replaced below.
        ci.cancel();
        
        // Draw the inventory background texture
        int leftPos = this.f_97735_;
        int topPos = this.f_97736_;
        // Blits the screen's background texture f_97725_ from texture origin 0,0 at size f_97726_
        // by f_97727_.
        guiGraphics.m_280218_(f_97725_, leftPos, topPos, 0, 0, this.f_97726_, this.f_97727_);
        
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;
        
        // Bounds of the player preview
        int x1 = leftPos + 26;
        int y1 = topPos + 8;
        int x2 = leftPos + 75;
        int y2 = topPos + 78;
        
        // Draw player preview
        meltanor$renderPlayerInInventory(guiGraphics, x1, y1, x2, y2, 30, mouseX, mouseY, player);
    }
    
    @Unique
    private static void meltanor$renderPlayerInInventory(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int scale, float mouseX, float mouseY, LivingEntity entity) {
        float centerX = (x1 + x2) / 2.0f;
        float centerY = (y1 + y2) / 2.0f;
        // Positive when the mouse is left of the box centre. A mouse 20 px left gives xOffset 20,
        // a body yaw of 190 and a yaw of 196.
        float xOffset = (centerX) - mouseX;
        // Pitch is measured from topPos+28 rather than centerY, so a mouse at that height gives yOffset
        // 0 and no tilt.
        float yOffset = (y1 + 50 - 30) - mouseY;
        
        // A half-turn about Z, as in vanilla previews; the model is drawn upright because the
        // GUI's y axis points down. The pitch tilt is then multiplied on.
        Quaternionf pose = new Quaternionf().rotateZ((float)Math.PI);
        // A mouse 10 px above the reference gives yOffset 10, a 0.2 rad tilt and a pitch of -3.5
        // degrees.
        Quaternionf cameraOrientation = new Quaternionf().rotateX(yOffset * 0.02F);
        pose.mul(cameraOrientation);
        
        // Save original rotation
        float bodyRot = entity.f_20883_;
        float yRot = entity.m_146908_();
        float xRot = entity.m_146909_();
        float yHeadRotO = entity.f_20886_;
        float yHeadRot = entity.f_20885_;
        
        // Set facing direction
        entity.f_20883_ = 180.0f + xOffset * 0.5f;
        entity.m_146922_(180.0f + xOffset * 0.8f);
        entity.m_146926_(-yOffset * 0.35f);
        // Both head values equal the yaw, so the head does not turn relative to the facing set
        // just above.
        entity.f_20885_ = entity.m_146908_();
        entity.f_20886_ = entity.m_146908_();
        
        // Flag the renderer while drawing the inventory preview
        DronePlayerRenderer.setRenderingInventory(true);
        // The finally block clears the renderer flag even if the draw throws.
        try {
            InventoryScreen.m_280432_(guiGraphics, (int) centerX, y2, scale, pose, cameraOrientation, entity);
        } finally {
            DronePlayerRenderer.setRenderingInventory(false);
        }
        
        // Restore rotation
        entity.f_20883_ = bodyRot;
        entity.m_146922_(yRot);
        entity.m_146926_(xRot);
        entity.f_20886_ = yHeadRotO;
        entity.f_20885_ = yHeadRot;
    }
    
    @Unique
    private static boolean meltanor$shouldOverride() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return false;
        
        // In active FPV
        if (FPVMod.isArmed(player.m_20148_())) return true;
        // Either FPV check alone is enough; the goggles check below only runs when both fail.
        if (FPVMod.getActiveDroneId(player.m_20148_()).isPresent()) return true;
        
        // Wearing goggles with lost connection
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return false;
        
        java.util.Optional<java.util.UUID> linkedId =
            com.meltanor.item.FpvGogglesItem.getLinkedDroneId(helmet);
        // Linked goggles alone do not count; the linked drone must also be in the no-signal state.
        return linkedId.isPresent()
            && com.meltanor.client.FpvStatusChecker.hasNoSignalState(linkedId.get());
    }
}
