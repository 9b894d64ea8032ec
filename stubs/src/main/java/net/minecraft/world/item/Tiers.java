// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

public enum Tiers {
    STONE(131, 1.0F);

    private final int uses;
    private final float damage;
    Tiers(int uses, float damage) { this.uses = uses; this.damage = damage; }
    public int m_6609_() { return uses; }
    public float m_6631_() { return damage; }
}
