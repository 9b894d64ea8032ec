// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block block, FluidState fluid) { super(block, fluid); }
}
