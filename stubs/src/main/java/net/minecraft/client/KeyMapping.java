// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client;

/** A key binding that counts presses until they are consumed. */
public class KeyMapping {
    public final String name, category;
    public final int keyCode;
    private int clicks;

    public KeyMapping(String name, int keyCode, String category) { this.name = name; this.keyCode = keyCode; this.category = category; }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** Host: one press of the key. */
    public void click() { clicks++; }
}
