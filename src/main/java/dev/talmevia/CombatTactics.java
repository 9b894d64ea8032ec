/*
 * Runs SakuyaEntity's server-side combat and hooks hostile mobs into targeting it. joined gives
 * each qualifying mob one extra target goal aimed at SakuyaEntity. rearAngle, outOfView and
 * reposition pick and try teleport points in the half-plane behind a target. tick is called once
 * per entity tick and shares state with those helpers through SakuyaEntity's fields: the provoked
 * set, the countdowns and the pattern values. Within tick, the check that ends another owner's
 * slow or speed time runs before the early return for an entity that is not provoked, so that
 * check also works outside combat.
 */
package dev.talmevia;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public final class CombatTactics {
    /**
     * Keys are held weakly by the WeakHashMap, so mobs no longer referenced elsewhere drop out;
     * add returning false on a repeat join is what stops the goal being added twice.
     */
    private static final Set<Mob> registered=Collections.newSetFromMap(new WeakHashMap<>());
    public static void joined(EntityJoinLevelEvent ev) {
    if (ev.getLevel().f_46443_ || !(ev.getEntity() instanceof Mob m)) return;
    // Only Enemy mobs qualify, and creepers are excluded.
    if (!(m instanceof Enemy) || m instanceof Creeper || !registered.add(m)) return;
    m.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(m, SakuyaEntity.class, true, e -> e.m_6084_()));
    }
    /**
     * Returns an angle in radians between a+π/2 and a+3π/2, where a is the horizontal facing. For
     * example, a target facing +x has a=0, so cos(angle) is at most 0 and the point lands on the
     * target's −x side. When the horizontal part of the look vector is under 0.001, the angle
     * comes from m_146908_ in degrees plus 90 instead.
     */
    public static double rearAngle(LivingEntity t) {
    Vec3 d=t.m_20154_(); double h=Math.hypot(d.f_82479_,d.f_82481_);
    double a=h<0.001?Math.toRadians(t.m_146908_()+90.0F):Math.atan2(d.f_82481_,d.f_82479_);
    return a+Math.PI/2.0+Math.random()*Math.PI;
    }
    /**
     * True when the target is not a provoked Player. Otherwise it is true when (x,z) lies more
     * than 0.1 blocks from the player and the dot product with the facing is at most 0.001. For
     * example, with the player facing +z, a point 3 blocks toward −z gives −3, which returns true.
     */
    public static boolean outOfView(SakuyaEntity e, double x, double z) {
    LivingEntity target=e.m_5448_(); if(!(target instanceof Player p)||!e.provoked.contains(p.m_20148_())) return true;
    Vec3 d=p.m_20154_(); double dx=d.f_82479_,dz=d.f_82481_; if(Math.hypot(dx,dz)<.001){double a=Math.toRadians(p.m_146908_());dx=-Math.sin(a);dz=Math.cos(a);}
    double tx=x-p.m_20185_(), tz=z-p.m_20189_(); return tx*tx+tz*tz>.01 && tx*dx+tz*dz<=.001;
    }
    /**
     * The 60-tick cooldown is set before any attempt, so a call where all 16 random points fail
     * still blocks the next call. Each point is tried at the target's Y plus 3. On success,
     * combatTeleportTimer is set to between 100 and 160.
     */
    public static boolean reposition(SakuyaEntity e, LivingEntity t, double dist) {
    if (e.routineTeleportCooldown>0) return false; e.routineTeleportCooldown=60;
    for(int a=0;a<16;a++){double ang=rearAngle(t),x=t.m_20185_()+Math.cos(ang)*dist,z=t.m_20189_()+Math.sin(ang)*dist;
    if(!CombatHazards.safe(e.m_9236_(),x,t.m_20186_(),z)) continue;
    if(e.m_20984_(x,t.m_20186_()+3.0,z,true)){e.combatTeleportTimer=100+(int)(Math.random()*61);e.m_21573_().m_26573_();return true;}} return false;
    }
    /**
     * Both conditions must hold; for example, roll 0.05 with slowRecovery 0 returns true.
     */
    public static boolean slowRoll(SakuyaEntity e, double roll) {
        return e.slowRecovery<=0 && roll<.075;
    }
    public static void tick(SakuyaEntity e) {
        // Player ids drop out when the lookup returns null or the player fails any of the three
        // checks.
        e.provoked.removeIf(id->{ServerPlayer p=e.m_20194_().m_6846_().m_11259_(id);return p==null||!p.m_6084_()||p.m_7500_()||p.m_5833_();});
        if(e.slowRecovery>0)e.slowRecovery--;
        // A pending attacker the lookup finds and that passes validTarget becomes the target
        // before the provoked test runs.
        if(e.openingPending&&e.pendingAttacker!=null){ServerPlayer p=e.m_20194_().m_6846_().m_11259_(e.pendingAttacker);if(p!=null&&e.validTarget(p))e.m_6710_(p);} LivingEntity t=e.m_5448_();boolean provoked=t instanceof Player p&&e.provoked.contains(p.m_20148_())&&e.validTarget(p);
        // A nearby player holding slow or speed time for 20 ticks gets it shattered.
        boolean slow=SpeedTimeRuntime.active(); UUID owner=slow?SpeedTimeRuntime.owner:SlowTimeRuntime.owner;
        // 400 is 20 blocks squared. The counter restarts when the owner changes and resets
        // whenever the owner is out of range or absent. The dialogue line is only said when the
        // owner is a provoked, valid target.
        if(owner!=null&&!owner.equals(e.m_20148_())&&TimeStopRuntime.owner==null){Entity eo=SakuyaMobRuntime.resolve(e.m_20194_(),owner);if(eo instanceof Player eop&&eo.m_9236_()==e.m_9236_()&&SakuyaEntity.distanceSqr(e,eo)<=400){if(!owner.equals(e.nearSlowOwner)){e.nearSlowOwner=owner;e.nearSlowTicks=0;}if(++e.nearSlowTicks>=20){if(e.provoked.contains(eo.m_20148_())&&e.validTarget(eop))SakuyaDialogue.say(eop,SakuyaDialogue.SLOW);if(slow)SpeedTimeRuntime.end();else SlowTimeRuntime.end();TimeStopNetwork.shatter();e.nearSlowTicks=0;}}else {e.nearSlowOwner=null;e.nearSlowTicks=0;}}else {e.nearSlowOwner=null;e.nearSlowTicks=0;}
        // Leaving combat closes the slow window and clears the opening state; during a server time
        // stop or a recall (recallTick of 0 or more), nothing below runs.
        if(!provoked){e.slowWindow=0;e.openingTicks=0;e.openingPending=false;return;} if(TimeStopRuntime.serverStopped()||e.recallTick>=0)return;
        // The far intro waits until no time stop has an owner. The near intro repositions 9 blocks
        // behind and then holds for 20 ticks through introWait. Both paths clear the pending
        // attacker and start the 60-tick opening and ranged phases.
        if(e.introWait>0){e.introWait--;e.m_21573_().m_26573_();return;} if(e.openingPending){e.m_21573_().m_26573_();if(e.introDelay>0){e.introDelay--;return;} if(e.farIntro){if(TimeStopRuntime.owner!=null)return;TimeStopRuntime.startCutscene(e);CombatReactions.distantTeleport(e,(ServerPlayer)t);SakuyaDialogue.say((Player)t,SakuyaDialogue.DISTANT);}else {reposition(e,t,9);SakuyaDialogue.say((Player)t,SakuyaDialogue.ENGAGE);e.introWait=20;}e.openingPending=false;e.pendingAttacker=null;e.openingTicks=60;e.rangedTicks=60;return;}
        // 900 is 30 blocks squared; reposition may still refuse because of its cooldown.
        if(SakuyaEntity.distanceSqr(e,t)>900){reposition(e,t,9);e.rangedTicks=60;}
        if(e.combatTeleportTimer>0)e.combatTeleportTimer--;
        // A routine teleport happens only when no other action is busy. A success ends the tick
        // with a short 20-tick ranged phase. A failure, including one refused by the cooldown,
        // retries after 20 ticks.
        if(e.combatTeleportTimer==0&&e.routineTeleportCooldown==0&&TimeStopRuntime.owner==null&&!WaterEscape.seeking(e)&&e.attackRest==0&&!MobStasis.casting(e)&&!CombatSpecials.casting(e)){if(reposition(e,t,5+Math.random()*3)){e.rangedTicks=20;return;}e.combatTeleportTimer=20;}
        if(e.openingTicks>0)e.openingTicks--;if(e.rangedTicks>0)e.rangedTicks--;
        // Rerolls every 30 to 79 ticks: each orbit direction has an even chance, and meleeStyle is
        // picked with 40% chance.
        if(--e.movePatternTicks<=0){e.movePatternTicks=30+(int)(Math.random()*50);e.orbitDirection=Math.random()<.5?-1:1;e.meleeStyle=Math.random()<.4;}
        // windowDelay only counts down while no window is open; a window lasts 25 to 39 ticks, and
        // the next one comes 100 to 179 ticks later.
        if(e.slowWindow>0)e.slowWindow--;else if(--e.windowDelay<=0){e.slowWindow=25+(int)(Math.random()*15);e.windowDelay=100+(int)(Math.random()*80);}
        double movedX=e.m_20185_()-e.lastMoveX, movedZ=e.m_20189_()-e.lastMoveZ;
        // Moving more than 0.5 blocks (0.25 squared) from the last anchor resets it. Otherwise,
        // 100 ticks without such movement, outside water seeking and attack rest, triggers a
        // 7-block reposition.
        if(movedX*movedX+movedZ*movedZ>.25){e.stuckTicks=0;e.lastMoveX=e.m_20185_();e.lastMoveZ=e.m_20189_();}
        else if(!WaterEscape.seeking(e)&&e.attackRest==0&&++e.stuckTicks>=100){reposition(e,t,7);e.stuckTicks=0;}
    }
}
