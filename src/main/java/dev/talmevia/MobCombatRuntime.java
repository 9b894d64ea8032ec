package dev.talmevia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="sakuya")
public final class MobCombatRuntime {
    static final Map<UUID, List<KnifeEntity>> volleys = new HashMap<>();
    @SubscribeEvent(priority = EventPriority.LOWEST,
            receiveCanceled = true)
    public static void attacked(LivingAttackEvent e) {
        if (e.getEntity() instanceof SakuyaEntity sakuya && !sakuya.level().isClientSide && e.getAmount() > 0f) provoke(sakuya,
            e.getSource());
    }
    private static void provoke(SakuyaEntity sakuya,
                                DamageSource source) {
        ServerPlayer player = CombatReactions.attacker(source);
        if (player == null || player.isCreative() || player.isSpectator()) return;
        boolean fresh = sakuya.provoked.add(player.getUUID());
        sakuya.setTarget(player);
        CombatReactions.attacked(sakuya, player);
        if ((fresh || SakuyaEntity.range(sakuya, player) > 1600 && sakuya.routineTeleportCooldown == 0) && !sakuya.openingPending && !CombatReactions.busy(sakuya)) {
            sakuya.pendingAttacker = player.getUUID();
            sakuya.openingPending = true;
            sakuya.openingTicks = 60;
            sakuya.farIntro = SakuyaEntity.range(sakuya, player) > 1600;
            sakuya.introDelay = sakuya.farIntro ? 10 : 0;
        }
        if (sakuya.slowWindow > 0) {
            sakuya.slowWindow = 0;
            sakuya.rangedTicks = 60;
            sakuya.windowDelay = 100;
            sakuya.movementInitialized = false;
        }
    }
    @SubscribeEvent
    public static void hurt(LivingDamageEvent e) {
        if (e.getEntity() instanceof SakuyaEntity sakuya && e.getAmount() > 0f) {
            provoke(sakuya, e.getSource());
            sakuya.sinceDamage = 0;
            sakuya.regenCatchUsed = false;
        }
    }
    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof Player player) {
            for (SakuyaEntity sakuya : SakuyaMobRuntime.entities())
                EncounterState.remove(sakuya, player.getUUID());
        }
    }

    public static void shieldKnife(KnifeEntity knife,
                                   Player player) {
        if (knife.shieldCounted || player.isCreative() || player.isSpectator()) return;
        Entity thrower = knife.getOwner();
        if (!(thrower instanceof SakuyaEntity sakuya)) return;
        knife.shieldCounted = true;
        if (!player.getUUID().equals(sakuya.shieldTarget)) {
            sakuya.shieldTarget = player.getUUID();
            sakuya.shieldHits = 0;
        }
        if (++sakuya.shieldHits >= 5) {
            sakuya.shieldHits = 0;
            sakuya.behindPending = true;
        }
    }
    @SubscribeEvent
    public static void shield(ShieldBlockEvent e) {
        if (!(e.getEntity() instanceof Player player) || !(e.getDamageSource().getEntity() instanceof SakuyaEntity sakuya)) return;
        if (sakuya.shieldStrike) {
            e.setBlockedDamage(0f);
            return;
        }
        if (e.getBlockedDamage() <= 0f || !(e.getDamageSource().getDirectEntity() instanceof KnifeEntity knife)) return;
        shieldKnife(knife, player);
        if (e.shieldTakesDamage()) {
            float blocked = e.getBlockedDamage();
            if (blocked >= 3f) {
                e.setShieldTakesDamage(false);
                e.getEntity().hurtCurrentlyUsedShield(
                    (float) Math.ceil((1d + Math.floor(blocked)) * 1.5d) - 1f);
            }
        }
    }

    public static boolean blocksView(SakuyaEntity sakuya,
                                     Player player) {
        double x = sakuya.getX() - player.getX();
        double y = sakuya.getY() - player.getY();
        double z = sakuya.getZ() - player.getZ();
        double distanceSq = x * x + y * y + z * z;
        Vec3 look = player.getLookAngle();
        return distanceSq > 1e-4 && distanceSq <= 9 && (x * look.x + y * look.y + z * look.z) / Math.sqrt(distanceSq) > .7;
    }

    private static void clearView(SakuyaEntity sakuya) {
        if (!TimeStopRuntime.serverStopped() || TimeStopRuntime.cutscene)
            return;
        for (ServerPlayer player : sakuya.getServer().getPlayerList().getPlayers())
            if (player.level() == sakuya.level() && blocksView(sakuya, player)) {
                TimeStopRuntime.releaseEscaped(sakuya);
                CombatTactics.reposition(sakuya, player, 6);
                break;
            }
    }

    @SubscribeEvent
    public static void dodge(ProjectileImpactEvent e) {
        if (e.getProjectile().getOwner() instanceof Player
                && e.getRayTraceResult() instanceof EntityHitResult hit
                && hit.getEntity() instanceof SakuyaEntity sakuya
                && sakuya.recallTick < 0
                && !CombatReactions.busy(sakuya)
                && Math.random() < .2) {
            int saved = sakuya.routineTeleportCooldown;
            for (int i = 0; i < 16; i++) {
                LivingEntity target = sakuya.getTarget();
                boolean chase = target instanceof Player && sakuya.validTarget(target);
                double angle = chase ? CombatTactics.rearAngle(target) : Math.random() * Math.PI * 2;
                double distance = 4 + Math.random() * 4;
                if (sakuya.randomTeleport((chase
                                     ? target.getX()
                                     : sakuya.getX()) + Math.cos(angle) * distance, (chase
                                     ? target.getY()
                                     : sakuya.getY()) + 4, (chase
                                     ? target.getZ()
                                     : sakuya.getZ()) + Math.sin(angle) * distance, true)) {
                    sakuya.routineTeleportCooldown = Math.max(saved, 20);
                    e.setCanceled(true);
                    return;
                }
            }
        }
    }

    public static boolean scripted(DamageSource source,
                                   LivingEntity target) {
        return source.getDirectEntity() instanceof KnifeEntity knife
                && knife.npcKnife
                && Objects.equals(knife.volleyTarget, target.getUUID());
    }

    public static void tick(SakuyaEntity sakuya) {
        if (CombatReactions.tick(sakuya)) return;
        clearView(sakuya);
        CombatTactics.tick(sakuya);
        CombatHazards.tick(sakuya);
        LivingEntity activeTarget = sakuya.getTarget();
        boolean combat = activeTarget instanceof Player target && sakuya.validTarget(target) && sakuya.provoked.contains(target.getUUID());
        sakuya.movementInitialized = true;
        sakuya.combatSpeed = combat;
        AttributeInstance speed = sakuya.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(combat
                                              ? sakuya.attackRest > 0 ? .2 + .22 * (1 - sakuya.attackRest / 60d)
                                                : sakuya.slowWindow > 0 ? .23 : .42
                                              : .3);
        List<KnifeEntity> owned = volleys.get(sakuya.getUUID());
        if (owned != null) {
            owned.removeIf(it -> !it.isAlive());
            if (owned.isEmpty()) volleys.remove(sakuya.getUUID());
        }
        sakuya.sinceDamage = Math.min(1000000, sakuya.sinceDamage + 1);
        if (sakuya.attackRest > 0) sakuya.attackRest--;
        sakuya.styleTick = (sakuya.styleTick + 1) % 200;
        if (sakuya.forceMelee > 0) sakuya.forceMelee--;
        boolean idleRegeneration = sakuya.provoked.isEmpty();
        if (idleRegeneration || sakuya.sinceDamage >= 500) {
            sakuya.regenTick++;
            if (sakuya.regenTick % 20 == 0 && sakuya.recallTick < 0) sakuya.heal(idleRegeneration
                                                                                 ? 2f
                                                                                 : 1f);
        }
        LivingEntity shieldTarget = sakuya.shieldTarget == null
                                    ? null
                                    : sakuya.getServer().getPlayerList().getPlayer(sakuya.shieldTarget);
        LivingEntity target = shieldTarget != null && sakuya.validTarget(shieldTarget) ? shieldTarget : sakuya.getTarget();
        if (target instanceof Player && sakuya.behindPending && sakuya.routineTeleportCooldown == 0 && sakuya.attackRest == 0 && !TimeStopRuntime.serverStopped()) {
            Vec3 look = target.getLookAngle();
            double horizontal = Math.max(1e-3, Math.sqrt(look.x * look.x + look.z * look.z));
            if (sakuya.randomTeleport(target.getX() - look.x / horizontal * 1.5, target.getY() + 2, target.getZ() - look.z / horizontal * 1.5, true)) {
                sakuya.shieldStrike = true;
                target.invulnerableTime = 0;
                try {
                    sakuya.doHurtTarget(target);
                } finally {
                    sakuya.shieldStrike = false;
                }
                sakuya.rangedTicks = 60;
            }
            sakuya.behindPending = false;
        }
        UUID stoppedBy = TimeStopRuntime.owner;
        if (TimeStopRuntime.serverStopped() && stoppedBy != null && !stoppedBy.equals(sakuya.getUUID()))
            if (SakuyaMobRuntime.resolve(sakuya.getServer(), stoppedBy)
                    instanceof Player player
                    && player.level() == sakuya.level()
                    && SakuyaEntity.range(sakuya, player) <= 400) {
                if (!stoppedBy.equals(sakuya.nearStopOwner)) {
                    sakuya.nearStopOwner = stoppedBy;
                    sakuya.nearStopTicks = 0;
                }
                if (++sakuya.nearStopTicks >= 20) {
                    if (sakuya.provoked.contains(player.getUUID()) && sakuya.validTarget(player))
                        SakuyaDialogue.say(player, SakuyaDialogue.STOP);
                    TimeStopRuntime.end(false);
                    TimeStopNetwork.shatter();
                    sakuya.nearStopTicks = 0;
                }
            } else {
                sakuya.nearStopOwner = null;
                sakuya.nearStopTicks = 0;
            }
        else {
            sakuya.nearStopOwner = null;
            sakuya.nearStopTicks = 0;
        }
    }

    public static void assault(SakuyaEntity sakuya,
                               LivingEntity target) {
        if (sakuya.attackRest > 0) return;
        if (!sakuya.volleyStarted) {
            sakuya.volleyStarted = true;
            sakuya.volleyLethal = target.getHealth() < 5f;
            sakuya.volleyIndex = 0;
            sakuya.volleyClock = 0;
            sakuya.volleyNeeded = VolleyPlan.count(sakuya, target, sakuya.volleyLethal);
        }
        if (sakuya.volleyIndex < sakuya.volleyNeeded) {
            sakuya.volleyClock++;
            if (sakuya.volleyClock >= 40 && sakuya.volleyClock % 10 == 0)
                knife(sakuya, target, sakuya.volleyIndex++, Math.max(6, sakuya.volleyNeeded), !sakuya.volleyLethal);
        }
        if (sakuya.volleyIndex >= sakuya.volleyNeeded) {
            TimeStopRuntime.end();
            sakuya.abilityPause = 60;
        }
    }

    public static void knife(SakuyaEntity sakuya,
                             LivingEntity target,
                             int index,
                             int total,
                             boolean nonlethal) {
        KnifeEntity knife = new KnifeEntity(sakuya.level(), sakuya);
        knife.npcKnife = true;
        knife.nonlethal = nonlethal;
        knife.volleyTarget = target.getUUID();
        knife.timeThrown = true;
        knife.color = index % 3;
        knife.pickup = AbstractArrow.Pickup.DISALLOWED;
        Vec3 origin = VolleyPlan.position(sakuya, target, index);
        knife.setPos(origin.x, origin.y, origin.z);
        knife.shoot(target.getX() - origin.x, target.getY() + .9 - origin.y, target.getZ() - origin.z, 2.5f, 0);
        sakuya.level().addFreshEntity(knife);
        volleys.computeIfAbsent(sakuya.getUUID(), ignored -> new ArrayList<>()).add(knife);
    }

    public static void cancelVolley(SakuyaEntity sakuya) {
        VolleyPlan.clear(sakuya);
        volleys.remove(sakuya.getUUID());
        if (sakuya.volleyStarted) sakuya.attackRest = 60;
        sakuya.volleyStarted = false;
        sakuya.volleyClock = 0;
    }
}
