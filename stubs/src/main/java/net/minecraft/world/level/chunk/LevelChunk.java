// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.chunk;

public class LevelChunk {
    public final int x, z;

    public LevelChunk(int x, int z) { this.x = x; this.z = z; }
}
