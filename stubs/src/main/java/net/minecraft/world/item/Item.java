// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize, maxDamage;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; maxDamage = properties.maxDamage; }
    @Override public Item m_5456_() { return this; }
    public int getMaxStackSize(ItemStack stack) { return maxStackSize; }
    public boolean isDamageable(ItemStack stack) { return getMaxDamage(stack) > 0; }
    public int getMaxDamage(ItemStack stack) { return maxDamage; }
    public int m_6473_() { return 0; }
    public boolean m_142522_(ItemStack stack) { return stack.m_41768_(); }
    /**
     * Ignores the enchantment and only asks for an enchantment value above zero; Forge's default
     * asks the enchantment's category whether it fits the item.
     */
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) { return m_6473_() > 0; }
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) { return true; }
    public int m_8105_(ItemStack stack) { return 0; }
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }

    public static class Properties {
        int maxStackSize = 64, maxDamage;

        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
    }
}
