// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** In water the mob swims up. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; m_7021_(EnumSet.of(Flag.JUMP)); }
    @Override public boolean m_8036_() { return mob.m_20069_(); }
    @Override public void m_8037_() { Vec3 v = mob.m_20184_(); mob.m_20256_(new Vec3(v.f_82479_, Math.max(v.f_82480_, 0.04), v.f_82481_)); }
}
