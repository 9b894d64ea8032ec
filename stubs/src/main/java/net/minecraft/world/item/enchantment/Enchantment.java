// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.damagesource.DamageSource;

public class Enchantment {
    private final String name;
    private final int protection;

    /** protection: damage protection points per level against any damage (0 for none). */
    public Enchantment(String name, int protection) { this.name = name; this.protection = protection; }
    public int m_7335_(int level, DamageSource source) { return protection * level; }
    @Override public String toString() { return name; }
}
