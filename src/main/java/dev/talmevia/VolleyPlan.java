/*
 * Plans a knife volley from a SakuyaEntity at a target: where each knife is placed, and how many
 * knives are needed to bring the target down. `captureShield` records, per thrower, a player
 * target that passes the m_21254_ check, and `position(thrower, target, index)` then places knives
 * behind that target instead of in front. `count` estimates the damage per knife after armor,
 * toughness, resistance and enchantment protection, using `reduced`, and `boundedCount` turns that
 * into a knife count.
 */
package dev.talmevia;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

public final class VolleyPlan {
    /**
     * Weak keys, so a thrower that is no longer referenced elsewhere drops out of the map without
     * `clear` being called.
     */
    private static final Map<SakuyaEntity, UUID> rearVolleys = new WeakHashMap<>();

    public static void clear(SakuyaEntity thrower) { rearVolleys.remove(thrower); }

    public static void captureShield(SakuyaEntity thrower) {
        clear(thrower);
        LivingEntity target = thrower.m_5448_();
        if (target instanceof Player && target.m_21254_()) rearVolleys.put(thrower, target.m_20148_());
    }

    /**
     * Uses the rear layout only when this exact target's UUID was captured for the thrower; a
     * missing entry compares unequal, so the front layout is used.
     */
    public static Vec3 position(SakuyaEntity thrower, LivingEntity target, int index) {
        if (!target.m_20148_().equals(rearVolleys.get(thrower))) return position(target, index);
        Vec3 look = target.m_20154_();
        double horizontal = Math.hypot(look.f_82479_, look.f_82481_);
        double forwardX, forwardZ;
        // When the look vector is nearly vertical, the horizontal direction comes from the yaw
        // instead: forward = (-sin yaw, cos yaw).
        if (horizontal < .001D) {
            double yaw = Math.toRadians(target.m_146908_()); forwardX = -Math.sin(yaw); forwardZ = Math.cos(yaw);
        } else { forwardX = look.f_82479_ / horizontal; forwardZ = look.f_82481_ / horizontal; }
        double[] lanes = {0D, -.6D, .6D, -1.2D, 1.2D};
        // Five lanes per row, each row 0.4 further away: index 7 is row 1, so 2.4 behind, in lane
        // 7 % 5 = 2, at +0.6 to the side.
        double behind = 2D + (index / lanes.length) * .4D;
        double side = lanes[index % lanes.length];
        // The height stays at the target's m_20188_ value with no vertical offset, unlike the
        // front layout, which follows the pitch.
        return new Vec3(target.m_20185_() - forwardX * behind + forwardZ * side, target.m_20188_(),
                target.m_20189_() - forwardZ * behind - forwardX * side);
    }

    /**
     * Armor points are clamped between armor × 0.2 and 20. With damage 8, armor 20 and toughness
     * 8: divisor 4, points = 18, result 8 × 0.28 = 2.24 times the factor.
     */
    static double reduced(double damage, double armor, double toughness, double enchantmentFactor) {
        double divisor = 2D + toughness / 4D;
        double points = Math.min(20D, Math.max(armor * .2D, armor - damage / divisor));
        return damage * (1D - points / 25D) * enchantmentFactor;
    }

    public static Vec3 position(LivingEntity player, int index) {
        Vec3 look = player.m_20154_();
        double length = Math.max(.001D, Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82480_ * look.f_82480_ + look.f_82481_ * look.f_82481_));
        double forwardX = look.f_82479_ / length, forwardY = look.f_82480_ / length, forwardZ = look.f_82481_ / length;
        double horizontal = Math.hypot(forwardX, forwardZ);
        // Falls back to +X as the side direction when looking straight up or down, to avoid
        // dividing by zero.
        double rightX = horizontal < .001D ? 1D : forwardZ / horizontal;
        double rightZ = horizontal < .001D ? 0D : -forwardX / horizontal;
        double[] lanes = {0D, -.6D, .6D, -1.2D, 1.2D};
        double forward = 2D + (index / lanes.length) * .4D;
        double side = lanes[index % lanes.length];
        return new Vec3(player.m_20185_() + forwardX * forward + rightX * side,
                player.m_20188_() + forwardY * forward, player.m_20189_() + forwardZ * forward + rightZ * side);
    }

    public static int count(SakuyaEntity thrower, LivingEntity target, boolean lethal) {
        // A non-lethal volley aims to leave 5 health, floored at 0, plus the m_6103_ amount; 20
        // health with nothing extra gives 15.
        double effective = Math.max(0, target.m_21223_() - (lethal ? 0 : 5)) + target.m_6103_();
        if (effective <= 0D) return 0;
        // This knife is built only to obtain a damage source for the enchantment protection query,
        // and it is never added to the level.
        KnifeEntity sample = new KnifeEntity(thrower.m_9236_(), thrower);
        DamageSource source = thrower.m_269291_().m_269418_(sample, thrower);
        AttributeInstance toughnessAttribute = target.m_21051_(Attributes.f_22285_);
        double armor = target.m_21230_();
        double toughness = toughnessAttribute == null ? 0D : toughnessAttribute.m_22135_();
        double potion = 1D;
        MobEffectInstance resistance = target.m_21124_(MobEffects.f_19606_);
        // Each resistance level removes 20%, floored at 0; level 5 or higher gives zero damage,
        // which `boundedCount` caps at 25.
        if (resistance != null) potion *= Math.max(0D, 1D - .2D * (resistance.m_19564_() + 1));
        int enchantment = Math.min(20, Math.max(0, EnchantmentHelper.m_44856_(target.m_6168_(), source)));
        double knifeBase = 8D;
        double factor = potion * (1D - enchantment / 25D);
        // With no armor and no modifiers, each knife deals 8, so 15 effective health needs ceil(15
        // / 8) = 2 knives.
        return boundedCount(effective, reduced(knifeBase, armor, toughness, factor));
    }

    /**
     * Returns the fallback of 25 when the per-knife damage is not finite, is effectively zero, or
     * would need more knives than an int holds. Otherwise the result is at least 1.
     */
    public static int boundedCount(double effective, double perKnife) {
        if (!Double.isFinite(perKnife) || perKnife <= 1E-6D || !Double.isFinite(effective / perKnife)
                || effective / perKnife > Integer.MAX_VALUE) return 25;
        return Math.max(1, (int) Math.ceil(effective / perKnife));
    }
}
