// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block extends BlockBehaviour {
    private final String name;
    public final boolean solid;
    private final BlockState defaultState;

    /** solid: a full collision cube (stops movement, clips rays, sturdy faces); fluid: the fluid the block holds. */
    public Block(String name, boolean solid, FluidState fluid) { this.name = name; this.solid = solid; defaultState = new BlockState(this, fluid); }
    public BlockState m_49966_() { return defaultState; }
    @Override public String toString() { return name; }
}
