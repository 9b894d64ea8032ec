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
    private static final class Pin { final SakuyaEntity owner; final LivingEntity target; final double x, y, z; final Vec3 velocity; final List<KnifeEntity> knives = new ArrayList<>(); int age;
        Pin(SakuyaEntity owner, LivingEntity target, double x, double y, double z, Vec3 velocity){this.owner=owner;this.target=target;this.x=x;this.y=y;this.z=z;this.velocity=velocity;}}
    private static final Map<UUID, Pin> pins = new HashMap<>();
    public static final Set<UUID> client = new HashSet<>();
    public static boolean freezeKnife(KnifeEntity knife, Entity target){return knife.stasisKnife && knife.npcKnife && knife.getOwner() instanceof SakuyaEntity && Objects.equals(knife.volleyTarget,target.getUUID()) && frozen(target);}
    public static boolean bypassEnderman(DamageSource source, Entity target){return source.getDirectEntity() instanceof KnifeEntity knife && freezeKnife(knife,target);}
    public static boolean frozen(Entity entity){return entity.level().isClientSide ? client.contains(entity.getUUID()) : pins.containsKey(entity.getUUID());}
    public static boolean freeze(Entity entity){
        if(!frozen(entity)) return false;
        Vec3 position;
        if(entity.level().isClientSide)
            position=clientPins.computeIfAbsent(entity.getUUID(),id->new Vec3(entity.getX(),entity.getY(),entity.getZ()));
        else {
            Pin pin=pins.get(entity.getUUID());
            position=new Vec3(pin.x,pin.y,pin.z);
        }
        entity.setPos(position.x,position.y,position.z);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.xo=entity.xOld=position.x;entity.yo=entity.yOld=position.y;entity.zo=entity.zOld=position.z;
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

    public static void update(SakuyaEntity sakuya){
        if(sakuya.stasisCooldown>0)sakuya.stasisCooldown--;
        for(Pin pin:List.copyOf(pins.values())) if(pin.owner==sakuya){
            if(!pin.target.isAlive()||sakuya.getTarget()!=pin.target||!sakuya.isAlive()||!sakuya.validTarget(pin.target)){release(pin.target.getUUID());continue;}
            if(TimeStopRuntime.owner!=null){release(pin.target.getUUID());continue;}
            if(++pin.age==10) for(KnifeEntity knife:pin.knives) if(knife.isAlive()){knife.cinematicHold=false;aim(knife,pin.target,1.4f);knife.hasImpulse=true;}
            if(pin.age>=30) release(pin.target.getUUID());
        }
        LivingEntity target=sakuya.getTarget();
        if(target==null||target instanceof Player||!sakuya.validTarget(target)||pins.containsKey(target.getUUID())||sakuya.recallTick>=0||TimeStopRuntime.owner!=null||sakuya.attackRest>0||sakuya.stasisCooldown>0) return;
        start(sakuya,target,6);
    }

    public static void start(SakuyaEntity sakuya, LivingEntity target, int count){
        if(TimeStopRuntime.owner!=null||pins.containsKey(target.getUUID())) return;
        Pin pin=new Pin(sakuya,target,target.getX(),target.getY(),target.getZ(),target.getDeltaMovement());
        pins.put(target.getUUID(),pin);sakuya.stasisCooldown=80;TimeStopNetwork.stasis(target.getUUID(),true);
        for(int i=0;i<count;i++){
            double angle=Math.PI*2*i/count;
            KnifeEntity knife=new KnifeEntity(sakuya.level(),sakuya);
            knife.npcKnife=true;knife.stasisKnife=true;knife.timeThrown=true;knife.volleyTarget=target.getUUID();
            knife.color=i%3;knife.pickup=AbstractArrow.Pickup.DISALLOWED;knife.setBaseDamage(3.2);
            knife.setPos(target.getX()+Math.cos(angle)*2.2,target.getBoundingBox().maxY+1.2,target.getZ()+Math.sin(angle)*2.2);
            aim(knife,target,1.4f);knife.setDeltaMovement(Vec3.ZERO);knife.cinematicHold=true;
            sakuya.level().addFreshEntity(knife);pin.knives.add(knife);
        }
    }
    private static void aim(KnifeEntity knife, LivingEntity target, float velocity){AABB box=target.getBoundingBox();knife.shoot(target.getX()-knife.getX(),(box.minY+box.maxY)*.5-knife.getY(),target.getZ()-knife.getZ(),velocity,0);}
    public static void release(UUID id){Pin pin=pins.remove(id);if(pin==null)return;pin.owner.stasisCooldown=80;for(KnifeEntity knife:pin.knives)if(knife.cinematicHold&&knife.isAlive())knife.discard();pin.target.setDeltaMovement(pin.velocity);TimeStopNetwork.stasis(id,false);}
    public static void remove(SakuyaEntity sakuya){for(Pin pin:List.copyOf(pins.values()))if(pin.owner==sakuya)release(pin.target.getUUID());}
    public static void clear(){pins.clear();clearClient();}
    public static void clearClient(){client.clear();clientPins.clear();}

    public static void sync(ServerPlayer player){for(UUID id:pins.keySet())TimeStopNetwork.stasisTo(player,id,true);}
}
