// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;

/** Health from attributes, the damage events, effects, equipment, arrows stuck in it, shield blocking, absorption. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health, absorption;
    private int arrows;
    private LivingEntity lastHurtByMob;
    public float f_20883_; // body rotation
    /** Host: raising a shield (blocks damage from in front). */
    public boolean blocking;
    public InteractionHand swingingArm;
    public float shieldDamage;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier != null) supplier.values.forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        else for (Attribute attribute : List.of(Attributes.f_22276_, Attributes.f_22277_, Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22284_, Attributes.f_22285_))
            attributes.put(attribute, new AttributeInstance(attribute, attribute.defaultValue));
        health = m_21233_();
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    private double value(Attribute attribute) { AttributeInstance instance = attributes.get(attribute); return instance == null ? attribute.defaultValue : instance.m_22135_(); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0, Math.min(m_21233_(), value)); }
    public float m_21233_() { return (float) value(Attributes.f_22276_); }
    /**
     * No LivingHealEvent is posted, unlike Forge, where heal posts it and goes on with the amount
     * it returns.
     */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public int m_21230_() { return (int) value(Attributes.f_22284_); }
    public float m_6103_() { return absorption; }
    public void m_7911_(float value) { absorption = Math.max(0, value); }
    public boolean isDeadOrDying() { return health <= 0; }
    /** Alive: not removed and health above zero (so already dead while LivingDeathEvent is posted). */
    @Override public boolean m_6084_() { return super.m_6084_() && !isDeadOrDying(); }

    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old == null) { effects.put(effect.m_19544_(), effect); return true; }
        return old.update(effect);
    }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public boolean m_21219_() { boolean any = !effects.isEmpty(); effects.clear(); return any; }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public Iterable<ItemStack> m_6168_() { return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }
    /** The break of the item in that slot (shown to clients in the game): nothing to show here. */
    public void m_21166_(EquipmentSlot slot) {}
    public void m_6672_(InteractionHand hand) { swingingArm = hand; }

    public int m_21234_() { return arrows; }
    public void m_21317_(int count) { arrows = count; }
    public boolean m_21254_() { return blocking; }
    /** Blocking, and the damage comes from in front. */
    public boolean m_21275_(DamageSource source) {
        Entity from = source.m_7640_();
        if (!blocking || from == null) return false;
        Vec3 to = from.m_20182_().m_82546_(m_20182_());
        // Any damage whose source entity stands in front counts as blocked, whereas Minecraft lets
        // damage types tagged to bypass shields through.
        return to.f_82479_ * m_20154_().f_82479_ + to.f_82481_ * m_20154_().f_82481_ > 0;
    }
    /**
     * This only adds to a counter, whereas Minecraft damages the shield item in use.
     */
    public void m_7909_(float damage) { shieldDamage += damage; }

    public LivingEntity m_21232_() { return lastHurtByMob; }
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(LivingEntity attacker) { lastHurtByMob = attacker; }

    /** LivingAttackEvent, invulnerability, shield (ShieldBlockEvent), LivingDamageEvent, absorption, health; death at zero. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || isDeadOrDying()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // All damage is refused while the timer is above 10, whereas Minecraft lets a bigger hit
        // through and deals the difference over the last hurt amount.
        if (f_19802_ > 10) return false;
        if (amount > 0 && m_21275_(source)) {
            ShieldBlockEvent block = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block)) {
                if (block.shieldTakesDamage()) m_7909_(block.getBlockedDamage());
                amount -= block.getBlockedDamage();
                if (amount <= 0) return false;
            }
        }
        f_19802_ = 20;
        if (source.m_7639_() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        amount = damage.getAmount();
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        // Armor, enchantments and effects do not lower the amount here, and no LivingHurtEvent is
        // posted, unlike Forge.
        m_21153_(health - (amount - absorbed));
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        m_7472_(source, 0, source.m_7639_() instanceof net.minecraft.world.entity.player.Player);
        // The entity is removed at once, not after the death animation as in Minecraft.
        remove(RemovalReason.KILLED);
    }

    protected void m_7472_(DamageSource source, int looting, boolean byPlayer) {}

    public void m_147240_(double strength, double x, double z) {
        double length = Math.sqrt(x * x + z * z);
        // Neither LivingKnockBackEvent nor knockback resistance applies here, unlike Forge.
        if (strength <= 0 || length < 1.0E-5) return;
        Vec3 v = m_20184_();
        f_19864_ = true;
        m_20256_(new Vec3(v.f_82479_ / 2 - x / length * strength, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - z / length * strength));
    }

    /** Moves there when the box fits there. */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        if (!m_9236_().m_45756_(this, boxAt(x, y, z))) return false;
        m_6021_(x, y, z);
        return true;
    }

    /** No solid block between the eyes. */
    public boolean m_142582_(Entity other) {
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_()), to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /** One tick: the entity tick, then the effects count down. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        effects.values().removeIf(effect -> !effect.tick());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        CompoundTag list = new CompoundTag();
        // Effects go into a compound keyed by their index, whereas Minecraft writes a list tag.
        for (MobEffectInstance effect : effects.values()) list.m_128365_(String.valueOf(list.m_128431_().size()), effect.m_19555_(new CompoundTag()));
        tag.m_128365_("ActiveEffects", list);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        absorption = tag.m_128457_("AbsorptionAmount");
        effects.clear();
        CompoundTag list = tag.m_128469_("ActiveEffects");
        for (String key : list.m_128431_()) {
            MobEffectInstance effect = MobEffectInstance.m_19560_(list.m_128469_(key));
            if (effect != null) effects.put(effect.m_19544_(), effect);
        }
    }
}
