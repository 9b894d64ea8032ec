/*
 * Keeps SakuyaEntity's home point and its set of provoked players on the server. saveHome and
 * loadHome store the home in a CompoundTag. update records the home the first time, runs down the
 * teleport cooldown, prunes provoked players, sends the entity home once all are gone after a
 * failed m_6084_ check, and retargets the nearest valid provoked player. remove drops one player
 * and clears targeting and encounter state.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class EncounterState {
    /**
     * Nothing is written until the home is known.
     */
    public static void saveHome(SakuyaEntity e,CompoundTag t){if(!e.homeKnown)return;t.m_128379_("SakuyaHomeKnown",true);t.m_128347_("SakuyaHomeX",e.homeX);t.m_128347_("SakuyaHomeY",e.homeY);t.m_128347_("SakuyaHomeZ",e.homeZ);t.m_128379_("SakuyaReturnHome",e.returnHomePending);}
    public static void loadHome(SakuyaEntity e,CompoundTag t){e.homeKnown=t.m_128471_("SakuyaHomeKnown");e.homeX=t.m_128459_("SakuyaHomeX");e.homeY=t.m_128459_("SakuyaHomeY");e.homeZ=t.m_128459_("SakuyaHomeZ");e.returnHomePending=t.m_128471_("SakuyaReturnHome");}

    /**
     * Clears combat runtimes and history before the move. The chunk passed is the home block
     * coordinate floored and shifted right by 4; for example, x=−17.5 gives −18 and then −2.
     */
    private static void returnHome(SakuyaEntity e){
        SakuyaMobRuntime.endOwned(e);CombatReactions.forget(e);CombatSpecials.cancel(e);MobStasis.remove(e);
        if(e.recallTick>=0)TimeStopNetwork.recall(e.m_20148_(),List.of());
        e.recallTick=-1;e.rewind=null;e.history.clear();e.statusRecall=false;e.m_6710_(null);e.m_6703_(null);e.m_21573_().m_26573_();
        e.m_9236_().m_6325_((int)Math.floor(e.homeX)>>4,(int)Math.floor(e.homeZ)>>4);e.m_6021_(e.homeX,e.homeY,e.homeZ);e.m_20256_(Vec3.f_82478_);e.f_19789_=0;e.returnHomePending=false;
    }

    public static void update(SakuyaEntity e){
        // The home is the first position seen by update.
        if(!e.homeKnown){e.homeX=e.m_20185_();e.homeY=e.m_20186_();e.homeZ=e.m_20189_();e.homeKnown=true;}
        if(e.routineTeleportCooldown>0)e.routineTeleportCooldown--;
        // Iterates over a copy because remove changes the provoked set.
        for(UUID id:new ArrayList<>(e.provoked)){
            ServerPlayer p=e.m_20194_().m_6846_().m_11259_(id);
            if(p!=null&&!p.m_6084_())e.returnHomePending=true;
            // farOwner lifts the 64-block limit, in the same level only, during a recall or for
            // the attacker of a pending far intro.
            boolean farOwner=(e.recallTick>=0||e.openingPending&&e.farIntro&&id.equals(e.pendingAttacker))&&p!=null&&p.m_6084_()&&p.m_9236_()==e.m_9236_();
            if(p==null||!p.m_6084_()||p.m_7500_()||p.m_5833_()||p.m_9236_()!=e.m_9236_()||!farOwner&&SakuyaEntity.distanceSqr(e,p)>64*64)remove(e,id);
        }
        if(e.returnHomePending&&e.provoked.isEmpty())returnHome(e);
        // Keeps the current target unless it is not a valid ServerPlayer; if no provoked player
        // qualifies, the target is left unchanged.
        if(!(e.m_5448_() instanceof ServerPlayer)||!e.validTarget((ServerPlayer)e.m_5448_())){ServerPlayer best=null;double d=Double.MAX_VALUE;for(UUID id:e.provoked){ServerPlayer p=e.m_20194_().m_6846_().m_11259_(id);if(p!=null&&e.validTarget(p)&&SakuyaEntity.distanceSqr(e,p)<d){best=p;d=SakuyaEntity.distanceSqr(e,p);}}if(best!=null)e.m_6710_(best);}
    }

    public static void remove(SakuyaEntity e,UUID id){
        ServerPlayer departed=e.m_20194_().m_6846_().m_11259_(id);
        // Checked before removal, since contains is false once the id is gone.
        if(e.provoked.contains(id)&&departed!=null&&!departed.m_6084_())e.returnHomePending=true;
        // Ids that were not provoked return here, leaving all state untouched.
        if(!e.provoked.remove(id))return;
        // Combat state is cleared only when the removed player was the current target.
        if(e.m_5448_() instanceof ServerPlayer tp&&id.equals(tp.m_20148_())){e.m_6710_(null);e.m_6703_(null);e.m_21573_().m_26573_();CombatReactions.forget(e);MobStasis.remove(e);CombatSpecials.cancel(e);SakuyaMobRuntime.endOwned(e);}
        // Removing the last provoked player resets the whole encounter.
        if(e.provoked.isEmpty()){e.stopAfterRecall=false;e.watchStopCountered=false;e.openingPending=false;e.pendingAttacker=null;e.farIntro=false;e.openingTicks=0;e.introDelay=0;e.introWait=0;e.behindPending=false;e.shieldTarget=null;e.shieldHits=0;e.combatSpeed=false;CombatReactions.forget(e);MobStasis.remove(e);CombatSpecials.cancel(e);MobCombatRuntime.cancelVolley(e);}
    }
}
