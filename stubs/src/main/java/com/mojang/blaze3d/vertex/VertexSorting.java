// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.blaze3d.vertex;

public final class VertexSorting {
    public static final VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting(), ORTHOGRAPHIC_Z = new VertexSorting();
}
