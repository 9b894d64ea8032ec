// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    public final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder b) { title = b.title; icon = b.icon; generator = b.generator; }
    public static Builder builder() { return new Builder(); }
    /** Host: clears displayItems and runs the tab's generator into it. */
    public void buildContents() {
        displayItems.clear();
        // A repeated item is added again here; the game's tab throws on a duplicate.
        if (generator != null) generator.m_257865_(new ItemDisplayParameters(), item -> displayItems.add(new ItemStack(item)));
    }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator;

        public Builder m_257941_(Component title) { this.title = title; return this; }
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    public interface DisplayItemsGenerator { void m_257865_(ItemDisplayParameters parameters, Output output); }
    public interface Output { void m_246326_(ItemLike item); }
    /**
     * Empty here; the game's parameters carry the enabled feature flags and operator permission.
     */
    public static final class ItemDisplayParameters {}
}
