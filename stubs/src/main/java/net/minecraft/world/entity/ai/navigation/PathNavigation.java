// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** No path finding: records where the mob was sent (a straight path to the nearest target) and at what speed. */
public class PathNavigation {
    private final Mob mob;
    public Vec3 destination;
    public double speed;
    public boolean canFloat;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) { destination = new Vec3(x, y, z); this.speed = speed; return true; }
    public boolean m_5624_(Entity entity, double speed) { return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); }
    public boolean m_26536_(Path path, double speed) {
        if (path == null) return false;
        BlockPos end = path.m_77406_();
        return m_26519_(end.m_123341_() + 0.5, end.m_123342_(), end.m_123343_() + 0.5, speed);
    }
    /** A straight path to the nearest of the targets. */
    public Path m_26548_(Set<BlockPos> targets, int accuracy) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : targets) {
            double dx = pos.m_123341_() + 0.5 - mob.m_20185_(), dy = pos.m_123342_() - mob.m_20186_(), dz = pos.m_123343_() + 0.5 - mob.m_20189_();
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) { bestDistance = distance; best = pos; }
        }
        return best == null ? null : new Path(List.of(best), best, true);
    }
    public void m_26573_() { destination = null; }
    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }
}
