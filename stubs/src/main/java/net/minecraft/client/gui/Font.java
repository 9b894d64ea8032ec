// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.gui;

/** Fixed-width font: every character is 6 pixels wide, lines 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6, LINE_HEIGHT = 9;

    /**
     * The real Font sums each glyph's own width.
     */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }
}
