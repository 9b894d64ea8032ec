// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** Render state; GL state goes to the GL11 stand-in. */
public final class RenderSystem {
    private static final float[] fogColor = {0, 0, 0, 0};
    private static final Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.DISTANCE_TO_ORIGIN;

    private RenderSystem() {}

    public static float[] getShaderFogColor() { return fogColor; }
    public static void setShaderFogColor(float r, float g, float b, float a) { fogColor[0] = r; fogColor[1] = g; fogColor[2] = b; fogColor[3] = a; }
    /**
     * The real RenderSystem asserts the render thread here and in the other GL setters, while this
     * stub checks no thread and calls GL11 directly.
     */
    public static void clearColor(float r, float g, float b, float a) { GL11.glClearColor(r, g, b, a); }
    public static void depthMask(boolean flag) { GL11.glDepthMask(flag); }
    public static void enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
    public static void stencilMask(int mask) { GL11.glStencilMask(mask); }
    public static void stencilFunc(int func, int ref, int mask) { GL11.glStencilFunc(func, ref, mask); }
    public static void stencilOp(int fail, int zfail, int zpass) { GL11.glStencilOp(fail, zfail, zpass); }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static VertexSorting getVertexSorting() { return sorting; }
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting vertexSorting) { projection.set(matrix); sorting = vertexSorting; }
}
