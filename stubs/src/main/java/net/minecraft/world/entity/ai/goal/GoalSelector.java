// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Goals by priority (lower runs first); a goal starts when it can be used and no more important running goal holds one of its flags. */
public class GoalSelector {
    public static final class Wrapped {
        public final int priority;
        public final Goal goal;
        public boolean running;
        Wrapped(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    public final List<Wrapped> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }
    public List<Goal> running() { return goals.stream().filter(w -> w.running).map(w -> w.goal).toList(); }

    public void tick() {
        for (Wrapped w : goals) if (w.running && !w.goal.m_8045_()) { w.running = false; w.goal.m_8041_(); }
        for (Wrapped w : goals) {
            if (w.running || !free(w) || !w.goal.m_8036_()) continue;
            // Preempts any lower-priority goal that shares a flag; Minecraft also requires that
            // goal to be interruptable.
            for (Wrapped other : goals)
                if (other.running && other.priority > w.priority && overlaps(other, w)) { other.running = false; other.goal.m_8041_(); }
            w.running = true;
            w.goal.start();
        }
        for (Wrapped w : goals) if (w.running) w.goal.m_8037_();
    }
    private boolean free(Wrapped w) {
        for (Wrapped other : goals) if (other != w && other.running && other.priority <= w.priority && overlaps(other, w)) return false;
        return true;
    }
    private static boolean overlaps(Wrapped a, Wrapped b) {
        for (Goal.Flag f : a.goal.flags()) if (b.goal.flags().contains(f)) return true;
        return false;
    }
}
