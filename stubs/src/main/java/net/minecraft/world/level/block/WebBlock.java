// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

public class WebBlock extends Block {
    public WebBlock(String name) { super(name, false, FluidState.EMPTY); }
}
