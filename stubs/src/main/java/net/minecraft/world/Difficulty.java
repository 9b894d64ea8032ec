// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int m_19028_() { return ordinal(); }
}
