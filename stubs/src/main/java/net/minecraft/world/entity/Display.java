// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) { super(type, level); }

    public static class TextDisplay extends Display {
        /** The text component's JSON, as loaded. */
        public String text = "";

        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }

        /**
         * Reads only the text and keeps it unparsed, unlike Minecraft.
         */
        @Override public void m_7378_(CompoundTag tag) { text = tag.m_128461_("text"); }
    }
}
