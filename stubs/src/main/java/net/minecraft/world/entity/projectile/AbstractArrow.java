// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.projectile;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A tick steps along the velocity: the first living entity (not the owner) whose box it enters gets m_5790_, else it
 * sticks in the first solid block. A hit hurts with an arrow damage source, leaves an arrow in a player, and the arrow goes.
 */
public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public boolean f_36703_; // in ground
    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private SoundEvent hitSound = SoundEvents.f_11687_;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6021_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    public void m_36781_(double damage) { baseDamage = damage; }
    public void m_36740_(SoundEvent sound) { hitSound = sound; }
    protected SoundEvent m_7239_() { return SoundEvents.f_11687_; }
    protected abstract ItemStack m_7941_();

    @Override
    public void m_8119_() {
        // Unlike the game's arrow, one in the ground stays here: it is never removed after 1200
        // ticks, nor dropped when its block goes.
        if (f_36703_) { m_20256_(Vec3.f_82478_); super.m_8119_(); return; }
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        BlockHitResult block = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        Entity hit = null;
        double nearest = Double.MAX_VALUE;
        for (Entity entity : m_9236_().m_45976_(LivingEntity.class, new AABB(from, to).m_82400_(1.0))) {
            if (entity == m_19749_() || !entity.m_6084_()) continue;
            AABB box = entity.m_20191_().m_82400_(0.3);
            double[] enter = box.enter(from, to);
            double distance = box.m_82390_(from) ? 0 : enter == null ? Double.MAX_VALUE : enter[0];
            if (distance < nearest) { nearest = distance; hit = entity; }
        }
        if (hit != null) { m_5790_(new EntityHitResult(hit, from)); if (m_213877_()) return; }
        else if (block.m_6662_() != HitResult.Type.MISS) {
            super.m_8119_();
            m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            m_20256_(Vec3.f_82478_);
            f_36703_ = true;
            m_5496_(hitSound, 1.0F, 1.0F);
            return;
        }
        super.m_8119_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        float damage = (float) Math.ceil(Math.max(0, m_20184_().m_82553_() * baseDamage));
        if (target.m_6469_(m_269291_().m_269418_(this, m_19749_()), damage)) {
            // Only a player gets the stuck arrow counted here; the game counts it on any living
            // entity hit.
            if (target instanceof Player player) player.m_21317_(player.m_21234_() + 1);
            m_5496_(hitSound, 1.0F, 1.0F);
            m_146870_();
        } else {
            // The game's arrow also turns round 180 degrees here; this stub only reverses and
            // slows the motion.
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }
}
