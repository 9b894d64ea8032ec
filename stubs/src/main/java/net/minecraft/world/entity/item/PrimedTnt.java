// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    public int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }
    public int m_32100_() { return fuse; }
    @Override public void m_8119_() {
        super.m_8119_();
        if (--fuse <= 0) m_146870_(); // no explosion in the stand-in: the fuse runs out and it is gone
    }
}
