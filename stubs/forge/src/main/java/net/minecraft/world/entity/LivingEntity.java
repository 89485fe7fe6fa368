// Stand-in for Minecraft 1.20.1's LivingEntity (SRG names); health, attributes, equipment, hurt -> armor -> health -> death with Forge's LivingAttackEvent and LivingDeathEvent.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    private final Map<Attribute, Double> attributes = new HashMap<>();
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public boolean f_20890_;
    public float f_20898_;
    public int f_20916_, f_20919_;
    private float absorption;
    @Nullable private DamageSource lastDamageSource;
    @Nullable private Player lastHurtByPlayer;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        for (Attribute a : Attributes.ALL) attributes.put(a, supplier != null && supplier.m_22258_(a) ? supplier.m_22245_(a) : a.m_22082_());
        m_21153_(m_21233_());
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override protected void m_8097_() { this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F); }
    @Override public void m_7380_(CompoundTag tag) { tag.m_128350_("Health", m_21223_()); tag.m_128350_("AbsorptionAmount", absorption); }
    @Override public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        absorption = tag.m_128457_("AbsorptionAmount");
    }

    // ---- health and attributes ----
    public float m_21223_() { return this.f_19804_.m_135370_(DATA_HEALTH_ID); }
    public void m_21153_(float v) { this.f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(v, m_21233_()))); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public double m_21133_(Attribute a) { return attributes.getOrDefault(a, a.m_22082_()); }
    public float m_6103_() { return absorption; }
    public void m_7911_(float v) { absorption = Math.max(0.0F, v); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return super.m_6084_() && !m_21224_(); }
    /** isPickable: a living entity can be hit while it is in a level. */
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Nullable public DamageSource m_21225_() { return lastDamageSource; }
    public void m_6598_(@Nullable Player player) { lastHurtByPlayer = player; }
    /** getArmorValue: the armor attribute plus the worn armor items' defense. */
    public int m_21230_() {
        double armor = m_21133_(Attributes.f_22284_);
        for (ItemStack s : m_6168_()) if (s.m_41720_() instanceof ArmorItem a) armor += a.m_40404_();
        return (int) Math.floor(armor);
    }

    // ---- equipment ----
    public abstract Iterable<ItemStack> m_6168_();
    public abstract ItemStack m_6844_(EquipmentSlot slot);
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);
    public abstract HumanoidArm m_5737_();
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public boolean m_5801_() { return true; }

    // ---- rotation ----
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float v) { f_20885_ = v; }
    @Override public void m_5618_(float v) { f_20883_ = v; }
    @Override public void setOldPosAndRot() { super.setOldPosAndRot(); f_20884_ = f_20883_; f_20886_ = f_20885_; }
    /** lerpTo and lerpHeadTo: the stand-in moves a living entity to the server's position and head turn at once. */
    @Override public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) { super.m_6453_(x, y, z, yaw, pitch, steps, teleport); }
    @Override public void m_6541_(float yaw, int steps) { super.m_6541_(yaw, steps); }
    /** getEyeHeight goes through getStandingEyeHeight, which the kinds of living entity override. */
    @Override protected float m_6380_(Pose pose, EntityDimensions dimensions) { return m_6431_(pose, dimensions); }
    protected float m_6431_(Pose pose, EntityDimensions dimensions) { return super.m_6380_(pose, dimensions); }
    protected float m_5632_(float yRot, float animStep) { f_20883_ += (yRot - f_20883_) * 0.3F; return animStep; }

    // ---- damage ----
    /** isInWall, as every entity's. */
    @Override public boolean m_5830_() { return super.m_5830_(); }
    /** hurt: LivingAttackEvent, then (unless still invulnerable from a bigger hit) armor, enchantments, absorption and health; death at zero. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // The game posts LivingAttackEvent before these checks, so also on the client and for
        // invulnerable or dying entities; this stub posts it only after them.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // No shield blocking happens here, unlike the game.
        if (this.f_19802_ > 10) {
            if (amount <= this.f_20898_) return false;
            actuallyHurt(source, amount - this.f_20898_);
            this.f_20898_ = amount;
        } else {
            this.f_20898_ = amount;
            this.f_19802_ = 20;
            actuallyHurt(source, amount);
            m_6053_(0.0F);
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof Player p) m_6598_(p);
        if (attacker != null && !source.isExplosion()) {
            double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
            m_147240_(0.4, dx, dz);
        }
        this.lastDamageSource = source;
        // Death follows directly here, with no totem of undying check as in the game.
        if (m_21224_()) m_6667_(source);
        return true;
    }
    protected void actuallyHurt(DamageSource source, float amount) {
        // Unlike the game, this stub posts no LivingHurtEvent or LivingDamageEvent, takes no
        // durability from armor and applies no Resistance effect.
        if (m_6673_(source)) return;
        if (!source.bypassesArmor()) amount = CombatRules.m_19272_(amount, m_21230_(), (float) m_21133_(Attributes.f_22285_));
        int protection = EnchantmentHelper.m_44856_(m_6168_(), source);
        if (protection > 0) amount = CombatRules.m_19269_(amount, protection);
        float absorbed = Math.min(absorption, amount);
        m_7911_(absorption - absorbed);
        amount -= absorbed;
        if (amount != 0.0F) m_21153_(m_21223_() - amount);
    }
    public void m_6053_(float yaw) { this.f_20916_ = 10; }
    /** knockback: pushes away from (x, z) like a melee hit. */
    public void m_147240_(double strength, double x, double z) {
        // This stub leaves out knockback resistance and Forge's LivingKnockBackEvent, while the
        // game scales strength by that attribute and posts the event first.
        if (strength <= 0.0) return;
        Vec3 dir = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ / 2.0 - dir.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - dir.f_82481_);
        this.f_19864_ = true;
    }
    /** die: LivingDeathEvent (canceling keeps it alive), then dead; drops happen through m_6668_. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || this.f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        this.f_20890_ = true;
        this.lastDamageSource = source;
        if (!m_9236_().f_46443_) m_6668_(source);
    }
    protected void m_6668_(DamageSource source) {}

    // ---- ticking ----
    @Override public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (m_21224_()) tickDeath();
        else aiStep();
        m_6138_();
        f_20886_ = f_20885_;
        m_5632_(m_146908_(), 0.0F);
    }
    protected void tickDeath() {
        if (++this.f_20919_ >= 20 && !m_9236_().f_46443_ && !(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }
    protected void aiStep() {
        if (isControlledByLocalInstance()) m_7023_(Vec3.f_82478_);
    }
    /** travel: gravity, then move, then air drag and ground friction. */
    public void m_7023_(Vec3 input) {
        Vec3 v = m_20184_();
        // This stub adds gravity before the move and ignores the input vector, while the game
        // subtracts gravity after moving.
        if (!m_20068_()) v = v.m_82520_(0.0, -0.08, 0.0);
        m_20256_(v);
        m_6478_(MoverType.SELF, m_20184_());
        // Ground friction is fixed at 0.546 here, while the game takes it from the block below,
        // which gives 0.546 only for blocks of friction 0.6.
        double friction = m_20096_() ? 0.546 : 0.91;
        Vec3 after = m_20184_();
        m_20334_(after.f_82479_ * friction, after.f_82480_ * 0.98, after.f_82481_ * friction);
    }
    /** pushEntities: nothing to push in the stand-in; overridable as in the game. */
    protected void m_6138_() {}
}
