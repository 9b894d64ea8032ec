// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Creeper extends PathfinderMob implements Enemy {
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
}
