// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.blaze3d.pipeline;

/** A frame buffer's state (size, stencil); holds no pixels. */
public class RenderTarget {
    public static RenderTarget boundWrite;
    public int width, height, blits;
    public boolean stencil;

    public RenderTarget(int width, int height) { resize(width, height); }

    public void resize(int width, int height) { this.width = width; this.height = height; }
    public void enableStencil() { stencil = true; }
    public void m_83947_(boolean setViewport) { boundWrite = this; }
    public void m_83957_(int width, int height, boolean disableBlend) { blits++; }
}
