// Stand-in for Minecraft 1.20.1's Mob (SRG names); equipment slots, no AI, interaction through mobInteract.
package net.minecraft.world.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final NonNullList<ItemStack> handItems = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.m_122780_(4, ItemStack.f_41583_);
    private boolean noAi, persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_(); }
    protected void m_8099_() {}
    public void m_21557_(boolean v) { noAi = v; }
    public boolean m_21525_() { return noAi; }
    public void m_21530_() { persistenceRequired = true; }
    /**
     * checkDespawn does nothing in this stub, and removeWhenFarAway gives false once persistence
     * is set, while the game's returns true and checks persistence in checkDespawn.
     */
    public void m_6043_() {}
    public boolean m_6785_(double distanceToClosestPlayer) { return !persistenceRequired; }
    public boolean m_6573_(Player player) { return true; }

    /** interact: the mob's own reaction first (mobInteract). */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        InteractionResult r = m_6071_(player, hand);
        return r.m_19077_() ? r : super.m_6096_(player, hand);
    }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override public Iterable<ItemStack> m_6168_() { return armorItems; }
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems.get(slot.m_20749_()) : armorItems.get(slot.m_20749_());
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).set(slot.m_20749_(), stack);
    }
    /**
     * Always right here, while the game gives left for a left-handed mob.
     */
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
}
