// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item.enchantment;

public final class Enchantments {
    public static final Enchantment f_44962_ = new Enchantment("minecraft:mending", 0);
}
