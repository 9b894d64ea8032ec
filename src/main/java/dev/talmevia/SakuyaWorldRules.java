/*
 * Keeps a single claimed SakuyaEntity per server. A join handler cancels any SakuyaEntity whose
 * UUID differs from the one recorded in UniqueSakuya. A leave handler clears that record when the
 * recorded entity leaves with reason KILLED or DISCARDED. The record is SavedData stored under
 * "sakuya_unique_entity", so the claim is kept when the world is saved and reloaded.
 * peacefulDamage is a separate predicate over a damage source.
 */
package dev.talmevia;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class SakuyaWorldRules {
    public static boolean peacefulDamage(DamageSource source) {
        // Returns true only when m_7639_() yields a SakuyaEntity and m_46791_().m_19028_() on its
        // level is 0. Any other source gives false.
        return source.m_7639_() instanceof SakuyaEntity entity && entity.m_9236_().m_46791_().m_19028_() == 0;
    }

    /**
     * owner is null while nothing is claimed. Because claim and release are synchronized, each
     * check of owner and the update that follows it happen as one step.
     */
    public static final class UniqueSakuya extends SavedData {
        UUID owner;

        public static UniqueSakuya load(CompoundTag tag) {
            UniqueSakuya data = new UniqueSakuya();
            if (tag.m_128451_("Claimed") != 0) {
                // The UUID is kept as four 32-bit ints, with A and B for the most significant long
                // and C and D for the least. The mask stops a negative low int from sign-extending
                // over the high half: B = -1 becomes 0xFFFFFFFF, not sixty-four set bits.
                data.owner = new UUID((long) tag.m_128451_("A") << 32
                    | tag.m_128451_("B") & 4294967295L, (long) tag.m_128451_("C") << 32
                        | tag.m_128451_("D") & 4294967295L);
            }
            return data;
        }

        public CompoundTag m_7176_(CompoundTag tag) {
            // load treats any non-zero Claimed value as claimed, and A to D are written only when
            // an owner exists.
            tag.m_128405_("Claimed", owner == null ? 0 : 1);
            if (owner != null) {
                long first = owner.getMostSignificantBits();
                long second = owner.getLeastSignificantBits();
                // The unsigned shift and int cast keep the high 32 bits, and the plain cast on the
                // next line keeps the low 32.
                tag.m_128405_("A", (int) (first >>> 32));
                tag.m_128405_("B", (int) first);
                tag.m_128405_("C", (int) (second >>> 32));
                tag.m_128405_("D", (int) second);
            }
            return tag;
        }

        /**
         * Accepts the candidate when there is no owner yet (and records it) or when it already is
         * the owner. Any other UUID gets false.
         */
        synchronized boolean claim(UUID candidate) {
            if (owner != null) {
                return owner.equals(candidate);
            }
            owner = candidate;
            m_77762_();
            return true;
        }

        synchronized void release(UUID candidate) {
            // A null owner makes equals false, so release does nothing when unclaimed. The
            // candidate itself must not be null.
            if (candidate.equals(owner)) {
                owner = null;
                m_77762_();
            }
        }
    }

    /**
     * The record is looked up through the server rather than the entity's own level, so every
     * level shares the same claim.
     */
    private static UniqueSakuya data(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(UniqueSakuya::load,
            UniqueSakuya::new, "sakuya_unique_entity");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        // HIGHEST priority lets a rejected entity be cancelled before lower-priority listeners see
        // it joining.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof SakuyaEntity sakuya
                && !data(sakuya.m_20194_()).claim(sakuya.m_20148_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof SakuyaEntity sakuya) {
            Entity.RemovalReason reason = sakuya.m_146911_();
            // Any other removal reason, or none, keeps the claim. The same UUID is then accepted
            // again by claim when it rejoins.
            if (reason != null && (reason.name().equals("KILLED") || reason.name().equals("DISCARDED")))
                data(sakuya.m_20194_()).release(sakuya.m_20148_());
        }
    }
}
