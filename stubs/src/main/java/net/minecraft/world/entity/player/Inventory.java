// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/** 36 slots. */
public class Inventory {
    public final List<ItemStack> items = new ArrayList<>();

    public Inventory() { for (int i = 0; i < 36; i++) items.add(ItemStack.f_41583_); }

    /** Fills stacks of the same item, then empty slots; shrinks the given stack by what went in. */
    public boolean add(ItemStack stack) {
        int before = stack.m_41613_();
        // Merges by item alone; Minecraft also requires matching tags before stacking.
        for (ItemStack slot : items)
            if (!stack.m_41619_() && !slot.m_41619_() && slot.m_41720_() == stack.m_41720_() && slot.m_41613_() < slot.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                slot.m_41769_(moved);
                stack.m_41774_(moved);
            }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++)
            if (items.get(i).m_41619_()) {
                ItemStack part = stack.m_41777_();
                part.m_41764_(Math.min(stack.m_41613_(), stack.m_41741_()));
                items.set(i, part);
                stack.m_41774_(part.m_41613_());
            }
        return stack.m_41613_() < before;
    }

    public int count(net.minecraft.world.item.Item item) { return items.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum(); }
}
