// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.blaze3d.platform;

/** The game window: frame buffer size in pixels and the GUI scale. */
public class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) { this.width = width; this.height = height; this.guiScale = guiScale; }

    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public int guiWidth() { return (width + guiScale - 1) / guiScale; }
    public int guiHeight() { return (height + guiScale - 1) / guiScale; }
}
