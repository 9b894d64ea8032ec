// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.world.entity.Mob;

/** Now and then the mob turns to a random direction. */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) { this.mob = mob; m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
    @Override public boolean m_8036_() { return ThreadLocalRandom.current().nextFloat() < 0.02F; }
    @Override public boolean m_8045_() { return false; }
    @Override public void start() { mob.m_146922_(ThreadLocalRandom.current().nextFloat() * 360.0F - 180.0F); }
}
