// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A shape made of one box. */
public class VoxelShape {
    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }
    /**
     * Null when empty; Minecraft throws.
     */
    public AABB m_83215_() { return box; }
}
