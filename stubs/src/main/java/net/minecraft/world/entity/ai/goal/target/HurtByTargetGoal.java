// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets whoever last hurt the mob, once per new attacker. */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private LivingEntity answered;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) { this.mob = mob; m_7021_(EnumSet.of(Flag.TARGET)); }
    @Override public boolean m_8036_() { LivingEntity attacker = mob.m_21188_(); return attacker != null && attacker != answered && attacker.m_6084_(); }
    @Override public boolean m_8045_() { LivingEntity target = mob.m_5448_(); return target != null && target.m_6084_(); }
    @Override public void start() { answered = mob.m_21188_(); mob.m_6710_(answered); }
}
