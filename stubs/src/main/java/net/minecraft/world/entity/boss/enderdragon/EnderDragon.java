// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public final EnderDragonPart f_31080_; // head

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) { super(type, level); f_31080_ = new EnderDragonPart(this); }

    /**
     * The part is ignored here; Minecraft cuts damage to non-head parts.
     */
    public boolean m_31120_(EnderDragonPart part, DamageSource source, float amount) { return m_6469_(source, amount); }
}
