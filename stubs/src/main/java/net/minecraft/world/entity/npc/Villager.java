// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Villager extends PathfinderMob {
    public boolean baby;

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public boolean m_6162_() { return baby; }
}
