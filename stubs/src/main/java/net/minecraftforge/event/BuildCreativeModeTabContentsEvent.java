// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.event;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus per tab after the tab's own generator filled tab.displayItems; additions append to them. */
public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab) { this.tab = tab; }

    public CreativeModeTab getTab() { return tab; }

    public void m_246326_(ItemLike item) { tab.displayItems.add(new ItemStack(item)); }
}
