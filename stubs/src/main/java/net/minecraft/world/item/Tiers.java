// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

public enum Tiers {
    STONE(131);

    private final int uses;
    Tiers(int uses) { this.uses = uses; }
    public int m_6609_() { return uses; }
}
