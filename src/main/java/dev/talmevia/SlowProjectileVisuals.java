/*
 * Makes projectiles glide smoothly while slow time is active on the client. Each Path holds a
 * start point, a target (the latest live position) and a start time from System.nanoTime, and
 * sample blends between them linearly over 50 ms times SlowTimeRuntime.clientFactor. camera()
 * offsets one axis of the usual interpolated position by the gap between that path and plain
 * old-to-live interpolation. Paths sit in a WeakHashMap keyed by entity, so an entry goes once its
 * entity is no longer referenced elsewhere. clear() drops all of them.
 */
package dev.talmevia;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

public final class SlowProjectileVisuals {
    private static final Map<Entity, Path> paths = new WeakHashMap<>();

    static final class Path {
        double x, y, z, tx, ty, tz;
        long start;

        Path(double x, double y, double z, long time) {
            tx = this.x = x;
            ty = this.y = y;
            tz = this.z = z;
            start = time;
        }

        double[] sample(long time) {
            double raw = Math.min(1.0, Math.max(0.0, (time - start)
                / (50_000_000.0 * SlowTimeRuntime.clientFactor)));
            return new double[] {x + (tx - x) * raw, y + (ty - y) * raw, z + (tz - z) * raw};
        }

        void update(double newX, double newY, double newZ, long time) {
            // An unchanged target keeps the running glide and its start time.
            if (newX == tx && newY == ty && newZ == tz) return;
            // Restarting from the current sampled point avoids a visible jump when the target
            // moves.
            double[] current = sample(time);
            x = current[0];
            y = current[1];
            z = current[2];
            // Large jumps snap instead of gliding
            if (Math.abs(newX - tx) + Math.abs(newY - ty) + Math.abs(newZ - tz) > 16) {
                x = newX;
                y = newY;
                z = newZ;
            }
            tx = newX;
            ty = newY;
            tz = newZ;
            start = time;
        }
    }

    public static void clear() {
        paths.clear();
    }

    public static double camera(Entity entity, double interpolated, float partialTick, int axis) {
        if (!SlowTimeRuntime.clientActive() || !(entity instanceof Projectile)) return interpolated;
        long now = System.nanoTime();
        Path path = paths.get(entity);
        double liveX = entity.m_20185_(), liveY = entity.m_20186_(), liveZ = entity
            .m_20189_();
        if (path == null) {
            path = new Path(liveX, liveY, liveZ, now);
            paths.put(entity, path);
        }
        path.update(liveX, liveY, liveZ, now);
        double[] sample = path.sample(now);
        double old = axis == 0 ? entity.f_19790_ : axis == 1 ? entity.f_19791_ : entity.f_19792_;
        double live = axis == 0 ? liveX : axis == 1 ? liveY : liveZ;
        // Axis 0 is x, 1 is y and anything else is z. If the plain lerp gives 10.5 and the glided
        // sample gives 10.2, the result is interpolated + 0.3.
        return interpolated + old + (live - old) * partialTick - sample[axis];
    }
}
