/*
 * Knife projectile built on AbstractArrow, with flags for colour, time-stop throwing, NPC and
 * Sakuya ownership, a single volley target, nonlethal and a cinematic hold. Its entity-hit
 * override wraps the inherited hit: it samples the target's arrow count and queued time-stop hits
 * first, then swaps any newly stuck arrow for a knife mark and discards the knife when a hit was
 * queued or an Enderman froze. Colour, NPC, nonlethal and hold flags reach clients as spawn data;
 * saved data holds colour, the flags and the volley target UUID as four ints.
 */
package dev.talmevia;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

/** Thrown knife projectile. */
public final class KnifeEntity extends AbstractArrow implements ItemSupplier, IEntityAdditionalSpawnData {
    public int color = 1;
    public boolean timeThrown;
    public boolean npcKnife;
    public UUID volleyTarget;
    public boolean nonlethal;
    public boolean cinematicHold;
    public boolean sakuyaKnife;

    public boolean grounded() { return f_36703_; }

    /**
     * Any one of these counts: the Sakuya flag, an NPC knife, a SakuyaEntity owner or DISALLOWED
     * pickup; KnifeCleanup caps grounded knives that pass.
     */
    public boolean sakuyaOwned() {
        return sakuyaKnife || npcKnife || m_19749_() instanceof SakuyaEntity
                || f_36705_ == Pickup.DISALLOWED;
    }

    @Override
    public void m_8119_() {
        if (cinematicHold) {
            Vec3 velocity = m_20184_();
            // Only the client ends the hold, once m_82556_ of its velocity exceeds 1e-4; on the
            // server a held knife skips the inherited tick every time.
            if (m_9236_().f_46443_ && velocity.m_82556_() > 1e-4D) cinematicHold = false;
            else {
                // Hold in place without interpolation until the client sees motion.
                f_19854_ = this.f_19790_ = m_20185_();
                f_19855_ = this.f_19791_ = m_20186_();
                f_19856_ = this.f_19792_ = m_20189_();
                return;
            }
        }
        super.m_8119_();
    }
    public boolean stasisKnife;
    public boolean shieldCounted;

    public KnifeEntity(EntityType<? extends KnifeEntity> type, Level level) {
        super(type, level);
        m_36781_(3.2D);
        m_36740_(SakuyaContent.KNIFE_HIT.get());
    }

    public KnifeEntity(Level level, LivingEntity shooter) {
        super(SakuyaContent.KNIFE_ENTITY.get(), shooter, level);
        m_36781_(3.2D);
        m_36740_(SakuyaContent.KNIFE_HIT.get());
        f_36705_ = Pickup.ALLOWED;
        sakuyaKnife = shooter instanceof SakuyaEntity;
        // timeThrown is fixed here from whether TimeStopRuntime.owner is set at the throw, and is
        // saved as TimeStopKnife.
        timeThrown = TimeStopRuntime.owner != null;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        // An NPC volley knife ignores every entity but its target, returning before the inherited
        // hit runs.
        if (npcKnife && volleyTarget != null && !volleyTarget.equals(target.m_20148_())) return;
        // Velocity before the vanilla hit changes it.
        Vec3 impact = m_20184_();
        // Arrow count and queued hits are sampled before the inherited hit so the checks below see
        // what it added.
        int arrows = target instanceof LivingEntity living ? living.m_21234_() : 0;
        int queuedBeforeHit = TimeStopRuntime.queuedHits(target);
        if (timeThrown && !m_9236_().f_46443_) TimeStopRuntime.damageTarget(target).f_19802_ = 0;
        if (!m_9236_().f_46443_ && target instanceof Player player
                && player.m_21275_(m_269291_().m_269418_(this, m_19749_()))) {
            MobCombatRuntime.shieldKnife(this, player);
        }
        // Checked before the inherited hit; on success the server plays the hit sound and discards
        // the knife afterwards.
        boolean endermanFrozen = target instanceof EnderMan && MobStasis.freezeKnife(this, target);
        super.m_5790_(result);
        if (endermanFrozen && !m_9236_().f_46443_) {
            m_5496_(SakuyaContent.KNIFE_HIT.get(), 1F, 1F);
            m_146870_();
        }
        // Undo the arrow the vanilla hit stuck in the player; the knife leaves its own mark instead.
        if (!m_9236_().f_46443_ && target instanceof Player player && player.m_21234_() > arrows) {
            // e.g. 2 arrows before the hit and 3 after resets the count to 2.
            player.m_21317_(arrows);
            KnifeMarks.hit(player, this, impact);
        }
        // A rise in the target's queued hits during this hit consumes the knife with its hit
        // sound.
        if (!m_9236_().f_46443_ && TimeStopRuntime.queuedHits(target) > queuedBeforeHit) {
            m_5496_(SakuyaContent.KNIFE_HIT.get(), 1F, 1F);
            m_146870_();
        }
    }

    @Override
    protected SoundEvent m_7239_() { return SakuyaContent.KNIFE_HIT.get(); }
    @Override protected ItemStack m_7941_() { return new ItemStack(SakuyaContent.KNIFE.get()); }
    @Override public ItemStack m_7846_() {
        ItemStack stack = m_7941_();
        // Colour 0 maps to 2, 2 to 3 and anything else, including 1, to 1.
        stack.m_41784_().m_128405_("CustomModelData", color == 0 ? 2 : color == 2 ? 3 : 1);
        return stack;
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Order and types must match readSpawnData: one int, then three booleans.
        buffer.writeInt(color);
        buffer.writeBoolean(npcKnife);
        buffer.writeBoolean(nonlethal);
        buffer.writeBoolean(cinematicHold);
    }

    @Override public void readSpawnData(FriendlyByteBuf buffer) {
        // floorMod keeps the colour in 0 to 2, e.g. -1 becomes 2 and 4 becomes 1.
        color = Math.floorMod(buffer.readInt(), 3);
        npcKnife = buffer.readBoolean();
        nonlethal = buffer.readBoolean();
        cinematicHold = buffer.readBoolean();
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("StasisKnife", stasisKnife ? 1 : 0);
        tag.m_128405_("KnifeColor", color);
        tag.m_128405_("TimeStopKnife", timeThrown ? 1 : 0);
        tag.m_128405_("NpcKnife", npcKnife ? 1 : 0);
        // Writes sakuyaOwned() rather than the raw flag, so a knife owned by any rule reads back
        // with sakuyaKnife set.
        tag.m_128405_("SakuyaKnife", sakuyaOwned() ? 1 : 0);
        tag.m_128405_("Nonlethal", nonlethal ? 1 : 0);
        if (volleyTarget != null) {
            // The UUID is stored as four 32-bit parts, high to low, with VolleyTarget = 1 marking
            // that one exists.
            long high = volleyTarget.getMostSignificantBits();
            long low = volleyTarget.getLeastSignificantBits();
            tag.m_128405_("VolleyTarget", 1);
            tag.m_128405_("VolleyA", (int) (high >>> 32));
            tag.m_128405_("VolleyB", (int) high);
            tag.m_128405_("VolleyC", (int) (low >>> 32));
            tag.m_128405_("VolleyD", (int) low);
        }
    }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        stasisKnife = tag.m_128451_("StasisKnife") != 0;
        color = Math.floorMod(tag.m_128451_("KnifeColor"), 3);
        timeThrown = tag.m_128451_("TimeStopKnife") != 0;
        npcKnife = tag.m_128451_("NpcKnife") != 0;
        sakuyaKnife = tag.m_128451_("SakuyaKnife") != 0;
        nonlethal = tag.m_128451_("Nonlethal") != 0;
        // Masking the lower parts with 0xFFFFFFFFL stops sign extension; unmasked, VolleyB = -1
        // would set all 64 bits of the high word.
        if (tag.m_128451_("VolleyTarget") != 0) volleyTarget = new UUID(
                ((long) tag.m_128451_("VolleyA") << 32) | (tag.m_128451_("VolleyB") & 0xFFFFFFFFL),
                ((long) tag.m_128451_("VolleyC") << 32) | (tag.m_128451_("VolleyD") & 0xFFFFFFFFL));
        // Re-applies the hit sound the constructors set.
        m_36740_(SakuyaContent.KNIFE_HIT.get());
    }
}
