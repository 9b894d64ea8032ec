// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
        private final Block block;
        private final FluidState fluid;

        protected BlockStateBase(Block block, FluidState fluid) { this.block = block; this.fluid = fluid; }
        public Block m_60734_() { return block; }
        public FluidState m_60819_() { return fluid; }
        /** Whether an entity collides with this block (a full cube). */
        public boolean solid() { return block.solid; }
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return block.solid; }
        @Override public String toString() { return block + (fluid.m_76178_() ? "" : "[fluid " + fluid.m_76186_() + "]"); }
    }
}
