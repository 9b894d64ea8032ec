// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }
    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }
    public AABB m_82377_(double x, double y, double z) { return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z); }
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }
    public boolean m_82381_(AABB o) { return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_ && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_; }
    public boolean m_82390_(Vec3 v) { return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_ && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_; }

    /** Where the segment from-to first enters this box, with the face it enters through (index of Direction). */
    public double[] enter(Vec3 from, Vec3 to) {
        // The real AABB has no such method; its clip returns an Optional hit point. Here a segment
        // that starts inside the box never raises near above 0, so no face is set and the result
        // is null.
        double[] lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_};
        double[] p = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - p[0], to.f_82480_ - p[1], to.f_82481_ - p[2]};
        double near = 0, far = 1; int face = -1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) { if (p[i] < lo[i] || p[i] > hi[i]) return null; continue; }
            double a = (lo[i] - p[i]) / d[i], b = (hi[i] - p[i]) / d[i];
            int fa = d[i] > 0 ? 2 * i : 2 * i + 1;
            if (a > b) { double s = a; a = b; b = s; }
            if (a > near) { near = a; face = fa; }
            far = Math.min(far, b);
            if (near > far) return null;
        }
        return face < 0 ? null : new double[] {near, face};
    }
    static Vec3 at(Vec3 a, Vec3 b, double t) { return new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, a.f_82480_ + (b.f_82480_ - a.f_82480_) * t, a.f_82481_ + (b.f_82481_ - a.f_82481_) * t); }
    @Override public String toString() { return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + " -> " + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]"; }
}
