// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) { return new LinkedHashMap<>(stack.enchantments); }
    public static int m_44856_(Iterable<ItemStack> items, DamageSource source) {
        int total = 0;
        for (ItemStack stack : items) for (Map.Entry<Enchantment, Integer> e : stack.enchantments.entrySet()) total += e.getKey().m_7335_(e.getValue(), source);
        return total;
    }
}
