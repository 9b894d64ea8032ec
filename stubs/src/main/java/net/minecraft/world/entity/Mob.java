// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** Goal and target selectors run each server tick; a target; navigation records where it was sent; melee with the attack damage. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    protected int f_21364_; // experience reward
    public boolean persistenceRequired;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.f_22277_).add(Attributes.f_22279_).add(Attributes.f_22281_).add(Attributes.f_22284_).add(Attributes.f_22285_);
    }

    protected void m_8099_() {}
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public LookControl m_21563_() { return lookControl; }
    public PathNavigation m_21573_() { return navigation; }
    public void m_21530_() { persistenceRequired = true; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** Hurts the target with this mob's attack damage. */
    public boolean m_7327_(Entity target) {
        return target.m_6469_(m_269291_().mobAttack(this), (float) m_21051_(Attributes.f_22281_).m_22135_());
    }

    /** One tick: the living tick, then (on the server) the target selector and the goal selector. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) return;
        f_21346_.tick();
        f_21345_.tick();
    }
}
