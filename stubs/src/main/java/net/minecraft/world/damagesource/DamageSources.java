// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

/**
 * onFire, fall and generic build a new source per call; Minecraft returns shared instances.
 */
public class DamageSources {
    public DamageSource m_269418_(AbstractArrow arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }
    public DamageSource onFire() { return new DamageSource("onFire", null, null); }
    public DamageSource fall() { return new DamageSource("fall", null, null); }
    public DamageSource generic() { return new DamageSource("generic", null, null); }
}
