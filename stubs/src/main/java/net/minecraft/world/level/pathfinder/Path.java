// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    public final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) { this.nodes = List.copyOf(nodes); this.target = target; this.reached = reached; }
    public BlockPos m_77406_() { return target; }
    public boolean m_77403_() { return reached; }
}
