// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.world.entity.PathfinderMob;

/** Now and then, with nothing to attack, the mob is sent to a random spot up to 10 blocks away. */
public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { this.mob = mob; this.speed = speed; m_7021_(EnumSet.of(Flag.MOVE)); }
    @Override public boolean m_8036_() { return mob.m_5448_() == null && ThreadLocalRandom.current().nextInt(120) == 0; }
    @Override public boolean m_8045_() { return false; }
    @Override public void start() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        mob.m_21573_().m_26519_(mob.m_20185_() + random.nextInt(-10, 11), mob.m_20186_(), mob.m_20189_() + random.nextInt(-10, 11), speed);
    }
}
