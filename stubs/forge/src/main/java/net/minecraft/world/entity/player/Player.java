// Stand-in for Minecraft 1.20.1's Player (SRG names); profile, inventory with armor slots, abilities; tosses and interactions go through Forge's events.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public final InventoryMenu f_36095_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public boolean m_7500_() { return abilities.f_35937_; }
    @Override public boolean m_5833_() { return false; }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    /** displayClientMessage: a player on this side has no screen of its own (the server and client players override). */
    public void m_5661_(Component message, boolean actionBar) {}
    public void m_6885_() {}
    @Override public boolean isControlledByLocalInstance() { return false; }

    @Override public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    /** getDimensions and getStandingEyeHeight: a player's size and eye height for a pose (the stand-in has one pose). */
    @Override public EntityDimensions m_6972_(Pose pose) { return super.m_6972_(pose); }
    @Override protected float m_6431_(Pose pose, EntityDimensions dimensions) { return super.m_6431_(pose, dimensions); }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (abilities.f_35934_ && !source.bypassesInvulnerability()) return false;
        return super.m_6469_(source, amount);
    }

    /** drop: Forge's ItemTossEvent decides; a tossed stack becomes an item entity in front of the player. */
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.32, m_20189_(), stack);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    /** interactOn: the entity's reaction first, then the held item's use on a living target. */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        InteractionResult r = entity.m_6096_(this, hand);
        if (r.m_19077_()) return r;
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && entity instanceof LivingEntity living) return stack.m_41647_(this, living, hand);
        return InteractionResult.PASS;
    }

    /** travel: a flying player keeps its height and drifts to a stop instead of falling. */
    @Override public void m_7023_(Vec3 input) {
        if (!abilities.f_35935_) { super.m_7023_(input); return; }
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * 0.91, v.f_82480_ * 0.6, v.f_82481_ * 0.91);
    }

    /** tick, between Forge's PlayerTickEvent START and END. */
    @Override public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); }
}
