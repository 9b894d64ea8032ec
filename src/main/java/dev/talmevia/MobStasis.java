/*
 * Freezes a non-player target of a SakuyaEntity in place while a ring of held knives surrounds it,
 * then launches the knives and lets it go. On the server, pins maps each frozen target's UUID to a
 * Pin holding the owner, frozen position, saved velocity and knives. On the client, the client set
 * and clientPins mirror this from messages passed to receive. update ages each owner's pins,
 * launches the knives at age 10 and releases at 30 or earlier when conditions fail. freeze
 * re-applies the pinned position to a frozen entity.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MobStasis {
    /**
     * age counts update calls since start; velocity is captured at start and restored on release.
     */
    private static final class Pin { final SakuyaEntity owner; final LivingEntity target; final double x, y, z; final Vec3 velocity; final List<KnifeEntity> knives = new ArrayList<>(); int age;
        Pin(SakuyaEntity owner, LivingEntity target, double x, double y, double z, Vec3 velocity){this.owner=owner;this.target=target;this.x=x;this.y=y;this.z=z;this.velocity=velocity;}}
    private static final Map<UUID, Pin> pins = new HashMap<>();
    public static final Set<UUID> client = new HashSet<>();
    public static boolean freezeKnife(KnifeEntity knife, Entity target){return knife.stasisKnife && knife.npcKnife && knife.m_19749_() instanceof SakuyaEntity && Objects.equals(knife.volleyTarget,target.m_20148_()) && frozen(target);}
    public static boolean bypassEnderman(DamageSource source, Entity target){return source.m_7640_() instanceof KnifeEntity knife && freezeKnife(knife,target);}
    /**
     * Uses the client set when m_9236_().f_46443_ is true and the server pins otherwise, so the
     * same check works on both sides.
     */
    public static boolean frozen(Entity entity){return entity.m_9236_().f_46443_ ? client.contains(entity.m_20148_()) : pins.containsKey(entity.m_20148_());}
    /**
     * On the client, the first position seen after a freeze is recorded and held until receive
     * removes the id. The position, the extra coordinate fields and the motion are all
     * overwritten, so no movement builds up between ticks.
     */
    public static boolean freeze(Entity entity){
        if(!frozen(entity)) return false;
        Vec3 position;
        if(entity.m_9236_().f_46443_)
            position=clientPins.computeIfAbsent(entity.m_20148_(),id->new Vec3(entity.m_20185_(),entity.m_20186_(),entity.m_20189_()));
        else {
            Pin pin=pins.get(entity.m_20148_());
            position=new Vec3(pin.x,pin.y,pin.z);
        }
        entity.m_6034_(position.f_82479_,position.f_82480_,position.f_82481_);
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19854_=entity.f_19790_=position.f_82479_;entity.f_19855_=entity.f_19791_=position.f_82480_;entity.f_19856_=entity.f_19792_=position.f_82481_;
        return true;
    }
    private static final Map<UUID,Vec3> clientPins=new HashMap<>();
    public static void receive(UUID id, boolean add){
        if(add) client.add(id); else { client.remove(id); clientPins.remove(id); }
    }

    public static boolean casting(SakuyaEntity owner){
        for(Pin pin:pins.values()) if(pin.owner==owner) return true;
        return false;
    }

    /**
     * Iterates a copy because release removes entries from pins. A pin is dropped if the target or
     * owner fails m_6084_, the owner has changed or invalidated its target, or any time stop owner
     * is set.
     */
    public static void update(SakuyaEntity sakuya){
        if(sakuya.stasisCooldown>0)sakuya.stasisCooldown--;
        for(Pin pin:List.copyOf(pins.values())) if(pin.owner==sakuya){
            if(!pin.target.m_6084_()||sakuya.m_5448_()!=pin.target||!sakuya.m_6084_()||!sakuya.validTarget(pin.target)){release(pin.target.m_20148_());continue;}
            if(TimeStopRuntime.owner!=null){release(pin.target.m_20148_());continue;}
            // At age 10 each live knife stops holding, is re-aimed at the target's vertical centre
            // at speed 1.4, and has f_19864_ set.
            if(++pin.age==10) for(KnifeEntity knife:pin.knives) if(knife.m_6084_()){knife.cinematicHold=false;aim(knife,pin.target,1.4f);knife.f_19864_=true;}
            if(pin.age>=30) release(pin.target.m_20148_());
        }
        LivingEntity target=sakuya.m_5448_();
        // A new stasis needs a valid non-player target that is not yet pinned, no time stop, a
        // negative recallTick, and both attackRest and stasisCooldown at zero.
        if(target==null||target instanceof Player||!sakuya.validTarget(target)||pins.containsKey(target.m_20148_())||sakuya.recallTick>=0||TimeStopRuntime.owner!=null||sakuya.attackRest>0||sakuya.stasisCooldown>0) return;
        start(sakuya,target,6);
    }

    /**
     * Knives are spaced evenly on a circle of radius 2.2, so a count of 6 gives 60 degree steps,
     * at 1.2 above the top of the target's bounding box. They are aimed but given zero motion and
     * cinematicHold, so they wait until update launches them at age 10.
     */
    public static void start(SakuyaEntity sakuya, LivingEntity target, int count){
        if(TimeStopRuntime.owner!=null||pins.containsKey(target.m_20148_())) return;
        Pin pin=new Pin(sakuya,target,target.m_20185_(),target.m_20186_(),target.m_20189_(),target.m_20184_());
        pins.put(target.m_20148_(),pin);sakuya.stasisCooldown=80;TimeStopNetwork.stasis(target.m_20148_(),true);
        for(int i=0;i<count;i++){
            double angle=Math.PI*2*i/count;
            KnifeEntity knife=new KnifeEntity(sakuya.m_9236_(),sakuya);
            knife.npcKnife=true;knife.stasisKnife=true;knife.timeThrown=true;knife.volleyTarget=target.m_20148_();
            knife.color=i%3;knife.f_36705_=AbstractArrow.Pickup.DISALLOWED;knife.m_36781_(3.2);
            knife.m_6034_(target.m_20185_()+Math.cos(angle)*2.2,target.m_20191_().f_82292_+1.2,target.m_20189_()+Math.sin(angle)*2.2);
            aim(knife,target,1.4f);knife.m_20256_(Vec3.f_82478_);knife.cinematicHold=true;
            sakuya.m_9236_().m_7967_(knife);pin.knives.add(knife);
        }
    }
    private static void aim(KnifeEntity knife, LivingEntity target, float velocity){AABB box=target.m_20191_();knife.m_6686_(target.m_20185_()-knife.m_20185_(),(box.f_82289_+box.f_82292_)*.5-knife.m_20186_(),target.m_20189_()-knife.m_20189_(),velocity,0);}
    /**
     * Only knives still held are removed with m_146870_; launched ones fly on. The cooldown is set
     * back to 80 here as well as at start.
     */
    public static void release(UUID id){Pin pin=pins.remove(id);if(pin==null)return;pin.owner.stasisCooldown=80;for(KnifeEntity knife:pin.knives)if(knife.cinematicHold&&knife.m_6084_())knife.m_146870_();pin.target.m_20256_(pin.velocity);TimeStopNetwork.stasis(id,false);}
    public static void remove(SakuyaEntity sakuya){for(Pin pin:List.copyOf(pins.values()))if(pin.owner==sakuya)release(pin.target.m_20148_());}
    public static void clear(){pins.clear();clearClient();}
    public static void clearClient(){client.clear();clientPins.clear();}

    /**
     * Sends every currently pinned UUID to one player so its client set matches the server.
     */
    public static void sync(ServerPlayer player){for(UUID id:pins.keySet())TimeStopNetwork.stasisTo(player,id,true);}
}
