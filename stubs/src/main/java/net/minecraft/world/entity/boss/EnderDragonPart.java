// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.boss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/** A part of the dragon's body: damage to it goes to the dragon. */
public class EnderDragonPart extends Entity {
    public final EnderDragon f_31010_;

    public EnderDragonPart(EnderDragon parent) { super(null, parent.m_9236_()); f_31010_ = parent; }

    @Override public boolean m_6469_(DamageSource source, float amount) { return f_31010_.m_31120_(this, source, amount); }
}
