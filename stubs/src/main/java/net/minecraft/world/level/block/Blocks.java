// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

/** The blocks a host places (Level.setBlock): air by default everywhere. */
public final class Blocks {
    public static final Block AIR = new Block("minecraft:air", false, FluidState.EMPTY);
    public static final Block STONE = new Block("minecraft:stone", true, FluidState.EMPTY);
    public static final Block WATER = new Block("minecraft:water", false, new FluidState(8));
}
