package com.meltanor.entity;

import com.meltanor.FPVMod;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PilotBodyEntity extends LivingEntity {

    /**
     * Synced accessors registered against this class; each needs a default from m_8097_ before it
     * is read or set, and values set on the server reach clients.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID = SynchedEntityData.m_135353_(
            PilotBodyEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> DATA_OWNER_NAME = SynchedEntityData.m_135353_(
            PilotBodyEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_SLIM_MODEL = SynchedEntityData.m_135353_(
            PilotBodyEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Index order is FEET, LEGS, CHEST, HEAD, matching the switches in m_6844_ and m_8061_; it
     * starts as four empty stacks.
     */
    private final NonNullList<ItemStack> armorItems = NonNullList.m_122780_(4, ItemStack.f_41583_);
    private ItemStack mainHandItem = ItemStack.f_41583_;
    private ItemStack offHandItem = ItemStack.f_41583_;

    /**
     * Per-instance counter that is not saved, so a reloaded body starts counting from zero again.
     */
    private int orphanCheckTicks = 0;
    private static final int ORPHAN_CHECK_DELAY = 100;

    public PilotBodyEntity(EntityType<? extends PilotBodyEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults mean a fresh body has no owner: getOwnerUUID returns null, which turns off the
        // orphan check and the owner-based damage guard.
        this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_OWNER_NAME, "");
        this.f_19804_.m_135372_(DATA_SLIM_MODEL, false);
    }

    /**
     * The owner's UUID and name go into synced data and the name also becomes the custom name; the
     * equipment and facing copied below are a snapshot taken when this is called and are not kept
     * in step afterwards.
     */
    public void setOwner(Player player) {
        this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(player.m_20148_()));
        this.f_19804_.m_135381_(DATA_OWNER_NAME, player.m_36316_().getName());
        this.m_6593_(Component.m_237113_(player.m_36316_().getName()));
        this.m_20340_(true);

        for (int i = 0; i < 4; i++) {
            // Takes ordinals 2 to 5, i=0 giving index 2, as the four armor slots handled by the
            // switch; a different enum order would put hand items into armor slots.
            EquipmentSlot slot = EquipmentSlot.values()[i + 2];
            this.m_8061_(slot, player.m_6844_(slot).m_41777_());
        }
        this.m_8061_(EquipmentSlot.MAINHAND, player.m_21205_().m_41777_());
        this.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_().m_41777_());

        // The player's m_146908_ and m_146909_ values become the body's, which onExitFPV later
        // reads back as yaw and pitch to restore the player's facing.
        this.m_146922_(player.m_146908_());
        this.m_146926_(player.m_146909_());
        this.f_19859_ = player.f_19859_;
        this.f_19860_ = player.f_19860_;
        this.f_20885_ = player.f_20885_;
        this.f_20886_ = player.f_20886_;
        this.f_20883_ = player.f_20883_;
        this.f_20884_ = player.f_20884_;
    }

    @Nullable
    public UUID getOwnerUUID() { return this.f_19804_.m_135370_(DATA_OWNER_UUID).orElse(null); }
    public String getOwnerName() { return this.f_19804_.m_135370_(DATA_OWNER_NAME); }
    public boolean isSlimModel() { return this.f_19804_.m_135370_(DATA_SLIM_MODEL); }
    public void setSlimModel(boolean slim) { this.f_19804_.m_135381_(DATA_SLIM_MODEL, slim); }

    @Override
    public void m_8119_() {
        this.m_20334_(0.0, 0.0, 0.0);
        super.m_8119_();

        // The counter runs only when this flag is false, so PilotBodyManager is consulted at most
        // once per 100 calls.
        if (!this.m_9236_().f_46443_) {
            orphanCheckTicks++;
            // The counter reaches 100 on the 100th call, resets to 0 and then checks, so a body
            // dropped from the map can linger for up to 100 more calls.
            if (orphanCheckTicks >= ORPHAN_CHECK_DELAY) {
                orphanCheckTicks = 0;
                UUID ownerUUID = getOwnerUUID();
                if (ownerUUID != null) {
                    PilotBodyEntity tracked = PilotBodyManager.getPilotBody(ownerUUID);
                    // Compared by identity, so the body is also discarded when the manager maps
                    // the same owner to a different body.
                    if (tracked == null || tracked != this) {
                        this.m_146870_();
                    }
                }
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        UUID ownerUUID = getOwnerUUID();
        // Only an online owner counts; with an offline owner or outside a ServerLevel, damage goes
        // through to super.
        if (ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(ownerUUID);
            if (owner != null && owner.m_150110_().f_35934_) {
                return false;
            }
        }

        boolean result = super.m_6469_(source, amount);

        // When the body dies, disarm the owner's drone.
        if (this.m_21224_() && ownerUUID != null) {
            FPVMod.setArmed(ownerUUID, false);
        }

        return result;
    }

    /**
     * Returns the live list itself, so changes made through it are seen by m_6844_.
     */
    @Override public Iterable<ItemStack> m_6168_() { return this.armorItems; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.mainHandItem;
            case OFFHAND -> this.offHandItem;
            case FEET -> this.armorItems.get(0);
            case LEGS -> this.armorItems.get(1);
            case CHEST -> this.armorItems.get(2);
            case HEAD -> this.armorItems.get(3);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.mainHandItem = stack;
            case OFFHAND -> this.offHandItem = stack;
            case FEET -> this.armorItems.set(0, stack);
            case LEGS -> this.armorItems.set(1, stack);
            case CHEST -> this.armorItems.set(2, stack);
            case HEAD -> this.armorItems.set(3, stack);
        }
    }

    @Override
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    @Override
    public boolean m_6094_() {
        UUID ownerUUID = getOwnerUUID();
        if (ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(ownerUUID);
            if (owner != null && owner.m_150110_().f_35934_) return false;
        }
        return false;
    }

    @Override
    public boolean m_5829_() {
        UUID ownerUUID = getOwnerUUID();
        // Uses the same owner lookup and flag as the damage guard: false while it holds, otherwise
        // the default answer from super.
        if (ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(ownerUUID);
            if (owner != null && owner.m_150110_().f_35934_) return false;
        }
        return super.m_5829_();
    }

    @Override protected void m_6138_() {}
    @Override public boolean m_20151_() { return true; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID ownerUUID = getOwnerUUID();
        if (ownerUUID != null) tag.m_128362_("OwnerUUID", ownerUUID);
        tag.m_128359_("OwnerName", getOwnerName());
        tag.m_128379_("SlimModel", isSlimModel());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is optional, so a missing key keeps the default set in m_8097_.
        if (tag.m_128403_("OwnerUUID")) this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(tag.m_128342_("OwnerUUID")));
        if (tag.m_128441_("OwnerName")) this.f_19804_.m_135381_(DATA_OWNER_NAME, tag.m_128461_("OwnerName"));
        if (tag.m_128441_("SlimModel")) this.f_19804_.m_135381_(DATA_SLIM_MODEL, tag.m_128471_("SlimModel"));
    }
}
