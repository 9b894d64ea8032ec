// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob to face what it is told to look at, at once. */
public class LookControl {
    private final Mob mob;
    public Entity lookAt;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        lookAt = entity;
        double dx = entity.m_20185_() - mob.m_20185_(), dz = entity.m_20189_() - mob.m_20189_(), dy = entity.m_20188_() - mob.m_20188_();
        mob.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
