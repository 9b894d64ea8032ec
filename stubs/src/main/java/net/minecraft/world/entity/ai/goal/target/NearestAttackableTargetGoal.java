// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** Every 10 ticks, targets the nearest living entity of the class within the follow range that passes the test (and is in sight when it must see). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> type;
    private final boolean mustSee;
    private final Predicate<LivingEntity> test;
    private LivingEntity found;
    private int wait;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, Predicate<LivingEntity> test) {
        this.mob = mob; this.type = type; this.mustSee = mustSee; this.test = test;
        m_7021_(EnumSet.of(Flag.TARGET));
    }
    @Override public boolean m_8036_() {
        if (wait-- > 0) return false;
        wait = 10;
        double range = mob.m_21051_(Attributes.f_22277_).m_22135_();
        found = mob.m_9236_().m_45976_(type, mob.m_20191_().m_82400_(range)).stream()
                .filter(e -> e != mob && e.m_6084_() && test.test(e) && (!mustSee || mob.m_142582_(e)))
                .min(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(mob.m_20182_()))).orElse(null);
        return found != null;
    }
    @Override public boolean m_8045_() { LivingEntity target = mob.m_5448_(); return target != null && target.m_6084_(); }
    @Override public void start() { mob.m_6710_(found); }
}
