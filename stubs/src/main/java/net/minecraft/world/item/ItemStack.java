// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count, damage;
    private CompoundTag tag;
    /** Enchantments on the stack (stored ones for a book), level by enchantment. */
    public final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }
    public Item m_41720_() { return m_41619_() ? null : item; }
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41774_(int n) { count -= n; }
    public void m_41769_(int n) { count += n; }
    public int m_41741_() { return m_41619_() ? 64 : item.getMaxStackSize(this); }
    public boolean m_41763_() { return !m_41619_() && item.isDamageable(this); }
    public int m_41776_() { return m_41619_() ? 0 : item.getMaxDamage(this); }
    public int m_41773_() { return damage; }
    public void m_41721_(int damage) { this.damage = Math.max(0, damage); }
    public boolean m_41768_() { return m_41763_() && damage > 0; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public ItemStack m_41777_() {
        ItemStack copy = new ItemStack(item, count); copy.damage = damage; copy.enchantments.putAll(enchantments);
        copy.tag = tag == null ? null : tag.m_6426_(); return copy;
    }

    /** Adds damage on the server side; when it reaches the maximum the consumer is told and the stack loses one item. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !m_41763_()) return;
        damage += amount;
        if (damage >= m_41776_()) { onBroken.accept(entity); m_41774_(1); damage = 0; }
    }
    @Override public String toString() { return m_41613_() + " " + (m_41619_() ? "air" : item); }
}
