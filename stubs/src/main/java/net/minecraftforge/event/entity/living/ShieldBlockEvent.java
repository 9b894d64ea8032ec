// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    /**
     * Forge also keeps the original blocked amount, via getOriginalBlockedDamage; this stub does
     * not.
     */
    private float blocked;
    private boolean shieldTakesDamage = true;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) { super(blocker); this.source = source; this.blocked = blocked; }

    public DamageSource getDamageSource() { return source; }

    public float getBlockedDamage() { return blocked; }

    public void setBlockedDamage(float blocked) { this.blocked = blocked; }

    public boolean shieldTakesDamage() { return shieldTakesDamage; }

    public void setShieldTakesDamage(boolean shieldTakesDamage) { this.shieldTakesDamage = shieldTakesDamage; }
}
