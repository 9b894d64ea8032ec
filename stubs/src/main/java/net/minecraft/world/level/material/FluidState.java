// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Water with an amount 1..8 (8 = source); amount 0 = no fluid. */
public class FluidState {
    public static final FluidState EMPTY = new FluidState(0);
    private final int amount;

    public FluidState(int amount) { this.amount = amount; }
    public boolean m_76178_() { return amount == 0; }
    public int m_76186_() { return amount; }
    public float m_76182_() { return amount / 9.0F; }
    /** Full block under more fluid, else amount / 9. */
    public float m_76155_(BlockGetter level, BlockPos pos) { return m_76178_() ? 0 : !level.m_6425_(pos.m_7494_()).m_76178_() ? 1.0F : m_76182_(); }
}
