// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public void m_7021_(EnumSet<Flag> set) { flags.clear(); flags.addAll(set); }
    public EnumSet<Flag> flags() { return flags; }
    public abstract boolean m_8036_();
    public boolean m_8045_() { return m_8036_(); }
    public boolean m_183429_() { return false; }
    public void start() {}
    public void m_8041_() {}
    public void m_8037_() {}
}
