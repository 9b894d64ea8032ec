// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { Random r = new Random(); return () -> r; }
    Random random();
    default int m_188503_(int bound) { return random().nextInt(bound); }
    default float m_188501_() { return random().nextFloat(); }
    default double m_188500_() { return random().nextDouble(); }
    default boolean m_188499_() { return random().nextBoolean(); }
}
