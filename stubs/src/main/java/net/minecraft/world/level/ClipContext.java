// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    public final Block block;
    public final Fluid fluid;
    public final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity; }
    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }

    /** COLLIDER: blocks with a collision box stop the ray. */
    public enum Block { COLLIDER }
    /** NONE: fluids do not stop the ray. */
    public enum Fluid { NONE }
}
