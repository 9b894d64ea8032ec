// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.client;

/** Hands out the 8 stencil bits; -1 once all are taken. */
public final class StencilManager {
    private static int reserved;

    private StencilManager() {}

    public static int reserveBit() { return reserved < 8 ? reserved++ : -1; }
}
