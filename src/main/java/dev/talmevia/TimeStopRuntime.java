/*
 * Runs one time stop at a time for a single owner, which may be a player or a mob, with the
 * server-side state mirrored by a client-side copy that clientState and acceptAnchor fill in.
 * Starting a stop records the owner, duration and a startup warmup. During warmup a fractional
 * clock lets fewer and fewer ticks through along a smoothstep curve, and when warmup reaches zero
 * every other entity is pinned with its velocity stored. The per-entity freeze check decides each
 * tick whether an entity is held, weighing stasis, recall, escape, slow-time and grace rules. Hits
 * from the owner or escaped entities are queued, and end replays them, gives back stored
 * velocities and applies the owner's cooldown.
 */
package dev.talmevia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class TimeStopRuntime {
    /**
     * Non-null exactly while a server stop runs. It is set by toggle, startMob or startCutscene
     * and cleared by end or shutdown.
     */
    public static volatile UUID owner;
    /**
     * Client copy of the stopper, written only through clientState.
     */
    public static volatile UUID clientOwner;
    /**
     * Marks a short scripted freeze. It has no warmup, skips the shield capture and slow-time
     * shutdown in completeFreeze, and ends without a full reset.
     */
    public static boolean cutscene;
    public static boolean clientCutscene;
    /**
     * Set by startTeleport before startCutscene so the cutscene lasts 6 ticks. It keeps the
     * owner's volley alive on end and lets shield strikes bypass the damage queue.
     */
    public static boolean teleportPause;
    /**
     * Ticks left once the freeze is complete. It is negative for an infinite stop and is then
     * never decremented.
     */
    public static int remaining;
    public static volatile int clientRemaining;
    /**
     * Startup ticks left. Zero means every non-owner entity has been pinned.
     */
    public static int warmup;
    public static int clientWarmup;
    public static final int STARTUP_TICKS = 72;
    /**
     * Fractional tick accumulator that advances during warmup. Each whole unit lets one game tick
     * through.
     */
    private static double serverClock;
    private static double clientClock;
    private static float serverRate = 1.0F;
    private static float clientRate = 1.0F;
    /**
     * Whether the current warmup tick may run. It is recomputed at the start of each server tick.
     */
    private static boolean serverStep = true;
    private static boolean clientStep = true;
    /**
     * Ticks counted after warmup. Grace deadlines and the cooldown use it, and it stops growing
     * near Integer.MAX_VALUE to avoid overflow.
     */
    public static int elapsed;
    public static int clientElapsed;
    /**
     * Duration the stop began with, kept so end can size the cooldown from elapsed versus
     * duration.
     */
    private static int duration;
    private static boolean infinite;
    private static MinecraftServer server;
    /**
     * Dimension key of the owner at start. The stop ends if the owner is found in another one.
     */
    private static Object dimension;
    /**
     * Held position, stored velocity and rotation per pinned entity. It is filled by pin and
     * emptied by restore or releaseEscaped.
     */
    private static final Map<Entity, Pin> serverPins = new ConcurrentHashMap<>();
    private static final Map<Entity, Pin> clientPins = new ConcurrentHashMap<>();
    /**
     * Per projectile, the elapsed value before which freeze leaves it moving. joined sets it to
     * elapsed + 2.
     */
    private static final Map<Entity, Integer> serverGrace = new ConcurrentHashMap<>();
    private static final Map<Entity, Integer> clientGrace = new ConcurrentHashMap<>();
    /**
     * Full velocity of projectiles launched during the stop, before joined scales them down. pin
     * and end hand it back.
     */
    private static final Map<Entity, Vec3> launchVelocity = new ConcurrentHashMap<>();
    /**
     * Server-sent pin data keyed by entity UUID, which overrides any locally captured client pin.
     */
    private static final Map<UUID, Pin> anchors = new ConcurrentHashMap<>();
    /**
     * Hits withheld during the stop, per target and in insertion order, until end moves them to
     * replay.
     */
    private static final Map<LivingEntity, List<Hit>> damage = new LinkedHashMap<>();
    private static final Map<LivingEntity, ArrayDeque<Hit>> replay = new LinkedHashMap<>();
    /**
     * Ticks to wait between replay steps while no stop runs. end resets it to 0, so replay
     * continues on the next server tick.
     */
    private static int replayDelay;

    /** The freeze is in full effect once the startup warmup has run out. */
    public static boolean serverStopped() { return owner != null && warmup <= 0; }

    /**
     * Client counterpart of serverStopped, using the values received through clientState.
     */
    public static boolean clientStopped() { return clientOwner != null && clientWarmup <= 0; }

    public static boolean clientActive() {
        return clientOwner != null;
    }

    /**
     * During a stop, a tick is paused once warmup is over, or during warmup on ticks where the
     * clock did not step. Without a stop, the slow-time pause decides.
     */
    public static boolean serverTickPaused() {
        return owner != null ? warmup <= 0 || !serverStep : SlowTimeRuntime.paused();
    }

    public static boolean clientTickPaused() {
        return clientOwner != null ? clientWarmup <= 0 || !clientStep : SlowTimeRuntime.clientPaused();
    }

    public static boolean tickPaused(Level level) {
        // The level's side flag picks which copy of the state to read. The same pattern recurs
        // throughout.
        return level.f_46443_ ? clientTickPaused() : serverTickPaused();
    }

    /** Smoothstep slowdown from full speed to zero across the startup ticks. */
    public static float slowRate(int ticks) {
        // The rate falls from 1 to 0 as warmup counts down from 72. At ticks=72, linear=0 and the
        // rate is 1. At ticks=36, linear=0.5, the smoothstep is 0.5 and the rate is 0.5. At
        // ticks=18, linear=0.75, the smoothstep is 0.84375 and the rate is 0.15625. At 0 the rate
        // is 0.
        float linear = 1.0F - ticks / (float) STARTUP_TICKS;
        return Math.max(0.0F, 1.0F - linear * linear * (3.0F - 2.0F * linear));
    }

    /**
     * Mirrors the server START phase. With slow time active the rate is further divided by its
     * factor, and a step keeps the fractional remainder. For example, a rate of 0.5 lets every
     * other tick run.
     */
    public static void clientTickStart() {
        if (clientWarmup > 0) {
            clientRate = slowRate(clientWarmup) * (SlowTimeRuntime.clientActive() ? 1.0F / SlowTimeRuntime.clientFactor : 1.0F);
            clientClock += clientRate;
            clientStep = clientClock >= 1.0;
            if (clientStep) clientClock -= 1.0;
        }
    }

    public static float clientPartial(float partialTick) {
        if (clientOwner == null && SlowTimeRuntime.clientActive()) {
            return SlowTimeRuntime.partial(partialTick);
        }
        // During warmup, the render partial follows the slowed clock, capped at 1. After warmup it
        // is fixed at 0.
        return clientWarmup > 0 ? (float) Math.min(1.0, clientClock + partialTick * clientRate) : 0.0F;
    }

    public static boolean stopped(Level level) {
        return level.f_46443_ ? clientStopped() : serverStopped();
    }

    /**
     * True only for a player other than the stopper who has not escaped, and only after warmup.
     */
    public static boolean frozenPlayer(Player player) {
        UUID stopper = player.m_9236_().f_46443_ ? clientOwner : owner;
        return stopped(player.m_9236_()) && stopper != null
                && !stopper.equals(player.m_20148_())
                && !TimeStopEscape.free(player);
    }

    /**
     * Checks run in order. The player must hold the watch and be ready when starting. A speed-time
     * run owned by someone else blocks the toggle, while the player's own run is ended. A slow
     * time owned by another blocks it. During a running stop, only the owner can end it, and
     * anyone else is ignored.
     */
    public static void toggle(ServerPlayer player) {
        if (!WatchPowers.holding(player)) return;
        if (owner == null && !WatchPowers.ready(player, 0)) return;
        if (SpeedTimeRuntime.active()) {
            if (!SpeedTimeRuntime.owner.equals(player.m_20148_())) {
                return;
            }
            SpeedTimeRuntime.end();
        }
        if (SlowTimeRuntime.active() && !Objects.equals(SlowTimeRuntime.owner, player.m_20148_())) {
            return;
        }
        if (owner != null) {
            if (owner.equals(player.m_20148_())) {
                end();
            }
            return;
        }

        TimeStopEscape.begin();
        server = player.m_20194_();
        owner = player.m_20148_();
        duration = SakuyaSettings.durationTicks(SakuyaSettings.STOP_SECONDS.get());
        // A negative configured duration means no countdown, and remaining stays negative.
        infinite = duration < 0;
        remaining = duration;
        elapsed = 0;
        // Instant mode skips the startup slowdown and pins everything right away.
        warmup = TimeOptions.instant(player.m_20148_()) ? 0 : STARTUP_TICKS;
        serverClock = 0;
        serverStep = true;
        dimension = player.m_9236_().m_46472_();
        // Clears anything left from an earlier stop before new pins are taken.
        serverPins.clear();
        serverGrace.clear();
        launchVelocity.clear();
        damage.clear();
        if (warmup == 0) {
            // With no warmup, entities are pinned right away instead of after the countdown in
            // serverTick.
            completeFreeze(player);
        }
        TimeStopNetwork.broadcast(owner, remaining, true);
    }

    /**
     * Starts a timed freeze owned by a mob. The owner is left out of the pin set
     * and keeps acting while everything else stops.
     */
    public static void startMob(SakuyaEntity mob) {
        if (owner != null) return;
        VolleyPlan.clear(mob);
        TimeStopEscape.begin();
        server = mob.m_20194_();
        owner = mob.m_20148_();
        // Mob stops are always 1200 ticks with the full startup warmup, whatever the settings say.
        remaining = 1200;
        duration = remaining;
        infinite = false;
        elapsed = 0;
        warmup = STARTUP_TICKS;
        serverClock = 0;
        serverStep = true;
        dimension = mob.m_9236_().m_46472_();
        serverPins.clear();
        serverGrace.clear();
        launchVelocity.clear();
        damage.clear();
        TimeStopNetwork.broadcast(owner, remaining, true);
    }

    /**
     * Keeps the owning mob in place during a teleport pause by dropping its
     * velocity and re-pinning it at its current position.
     */
    public static void holdTeleport(SakuyaEntity mob) {
        if (!teleportPause || !Objects.equals(owner, mob.m_20148_())) return;
        // Clear first so the new pin is taken at the current position.
        serverPins.remove(mob);
        mob.m_20256_(Vec3.f_82478_);
        pin(mob, serverPins);
    }

    /** Starts a short cutscene freeze flagged as a teleport pause. */
    public static void startTeleport(SakuyaEntity mob) {
        if (owner != null) return;
        teleportPause = true;
        startCutscene(mob);
    }

    public static void startCutscene(SakuyaEntity mob) {
        if (owner != null) return;
        cutscene = true;
        TimeStopEscape.begin();
        server = mob.m_20194_();
        owner = mob.m_20148_();
        // Teleport pauses last 6 ticks and plain cutscenes 10. Both skip warmup, so they freeze at
        // once below.
        duration = teleportPause ? 6 : 10;
        remaining = duration;
        infinite = false;
        elapsed = 0;
        warmup = 0;
        dimension = mob.m_9236_().m_46472_();
        serverPins.clear();
        serverGrace.clear();
        launchVelocity.clear();
        damage.clear();
        completeFreeze(mob);
        TimeStopNetwork.broadcast(owner, remaining, false);
        SakuyaMobRuntime.ownership();
    }

    public static void end() {
        end(true);
    }

    public static void end(boolean fullReset) {
        if (owner == null) return;
        boolean wasCutscene = cutscene;
        boolean pause = teleportPause;
        teleportPause = false;
        // Cutscenes never end with a full reset, whatever the caller passed.
        if (wasCutscene) fullReset = false;
        cutscene = false;
        // Computed before any state is cleared, using this stop's elapsed and duration.
        int stopCooldown = SakuyaSettings.stopCooldown(elapsed, duration);
        UUID ownerBeforeStop = owner;
        SakuyaEntity controlled = SakuyaMobRuntime.controller();
        // A teleport pause keeps the owner's running volley alive.
        if (!pause && controlled != null && ownerBeforeStop.equals(controlled.m_20148_())) {
            MobCombatRuntime.cancelVolley(controlled);
        }
        // After a plain cutscene, the controlled mob's three timers are set to the shown values.
        if (wasCutscene && !pause && controlled != null) {
            controlled.introWait = 20;
            controlled.openingTicks = 60;
            controlled.rangedTicks = 60;
        }
        // Escape state is ended while the server reference is still set.
        TimeStopEscape.end(server);
        owner = null;
        remaining = 0;
        warmup = 0;
        if (server != null) {
            // Only an online player owner is found here. A mob owner gets no recharge.
            ServerPlayer stopper = server.m_6846_().m_11259_(ownerBeforeStop);
            if (stopper != null) {
                // Cooldown is derived from how much of the stop was used.
                WatchPowers.recharge(stopper, 0, stopCooldown);
            }
        }
        // Launched projectiles that are no longer pinned get their full launch velocity back here.
        // Pinned ones get it through restore, because pin captured launchVelocity as their stored
        // velocity.
        for (Map.Entry<Entity, Vec3> entry : launchVelocity.entrySet()) {
            if (!serverPins.containsKey(entry.getKey()) && entry.getKey().m_6084_()) {
                entry.getKey().m_20256_(entry.getValue());
                entry.getKey().f_19864_ = true;
            }
        }
        restore(serverPins);
        serverGrace.clear();
        launchVelocity.clear();
        TimeStopNetwork.broadcast(null, 0, fullReset);
        dimension = null;
        // Queued hits are appended behind any replay hits still pending for the same target.
        for (Map.Entry<LivingEntity, List<Hit>> entry : damage.entrySet()) {
            replay.computeIfAbsent(entry.getKey(), ignored -> new ArrayDeque<>()).addAll(entry.getValue());
        }
        damage.clear();
        // The first replay step runs in the same call, so hits land as soon as time resumes.
        replayStep();
        replayDelay = 0;
        SakuyaMobRuntime.ownership();
    }

    private static void completeFreeze(Entity actor) {
        // Only a non-cutscene mob owner gets its shield captured.
        if (!cutscene && actor instanceof SakuyaEntity mob) VolleyPlan.captureShield(mob);
        if (SlowTimeRuntime.active() && !cutscene) SlowTimeRuntime.end();
        // The owner is skipped by the loop below, so it is pinned only when it stands in fluid
        // that is about to turn solid.
        if (insideFluid(actor)) pin(actor, serverPins);
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!owner.equals(entity.m_20148_())) pin(entity, serverPins);
            }
        }
        TimeStopEscape.tick(server);
    }

    public static Entity damageTarget(Entity attacked) {
        // Hits on an ender dragon part are counted against the dragon itself, so queue lookups and
        // storage share one key.
        return attacked instanceof EnderDragonPart part ? part.f_31010_ : attacked;
    }

    public static int queuedHits(Entity target) {
        List<Hit> queued = damage.get(damageTarget(target));
        return queued == null ? 0 : queued.size();
    }

    /**
     * Replays each queued target in order. Dead targets are dropped, and every remaining hit fires
     * at once with a burst of particles sized by the hit count. The invulnerability field is
     * cleared before each hit so none are swallowed. Dragons take damage through their part-based
     * method.
     */
    private static void replayStep() {
        Iterator<Map.Entry<LivingEntity, ArrayDeque<Hit>>> entries = replay.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<LivingEntity, ArrayDeque<Hit>> entry = entries.next();
            LivingEntity target = entry.getKey();
            if (!target.m_6084_()) {
                entries.remove();
                continue;
            }
            int hitCount = entry.getValue().size();
            if (target.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.8, target.m_20189_(),
                        hitCount, 0.35, 0.5, 0.35, 0.15);
            }
            Hit hit;
            while ((hit = entry.getValue().pollFirst()) != null && target.m_6084_()) {
                target.f_19802_ = 0;
                if (target instanceof EnderDragon dragon) {
                    dragon.m_31120_(dragon.f_31080_, hit.source, hit.amount);
                } else {
                    target.m_6469_(hit.source, hit.amount);
                }
            }
            // After the inner loop the queue is either empty or the target is dead, so each entry
            // is removed in the same step.
            if (entry.getValue().isEmpty() || !target.m_6084_()) entries.remove();
        }
    }

    public static boolean solidFluid(BlockBehaviour.BlockStateBase state, BlockGetter level) {
        // While time is stopped, any block holding fluid is treated as solid for collision.
        return level instanceof Level gameLevel && stopped(gameLevel) && !state.m_60819_().m_76178_();
    }

    public static VoxelShape fluidShape(BlockBehaviour.BlockStateBase state, BlockGetter level, BlockPos pos) {
        // The collision box runs from the block floor up to the fluid's height at that position.
        return Shapes.m_83048_(0, 0, 0, 1, state.m_60819_().m_76155_(level, pos), 1);
    }

    public static boolean insideFluid(Entity entity) {
        AABB box = entity.m_20191_();
        if (box == null) return false;
        Level level = entity.m_9236_();
        // Scans every block cell the bounding box overlaps, shrunk by 0.001 so merely touching a
        // face does not count. A fluid hits when its surface rises above the box bottom. For
        // example, with the box bottom at 64.0 and a fluid of height 0.5 at y=64, 64.5 > 64.001 is
        // true.
        for (int x = (int) Math.floor(box.f_82288_ + 0.001); x <= Math.floor(box.f_82291_ - 0.001); x++) {
            for (int y = (int) Math.floor(box.f_82289_ + 0.001); y <= Math.floor(box.f_82292_ - 0.001); y++) {
                for (int z = (int) Math.floor(box.f_82290_ + 0.001); z <= Math.floor(box.f_82293_ - 0.001); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    FluidState fluid = level.m_6425_(pos);
                    if (!fluid.m_76178_() && y + fluid.m_76155_(level, pos) > box.f_82289_ + 0.001) return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether this player's movement is locked: mob stasis, recall lock, being
     * frozen by someone else's stop, or being the stopper while pinned.
     */
    public static boolean movementLocked(Player player) {
        return MobStasis.frozen(player) || RecallRuntime.locked(player)
                || frozenPlayer(player) || trapped(player);
    }

    /** Whether the stopper itself is currently held in the pin set of its own stop. */
    private static boolean trapped(Entity entity) {
        return stopped(entity.m_9236_())
                && Objects.equals(entity.m_20148_(),
                entity.m_9236_().f_46443_ ? clientOwner : owner)
                && (entity.m_9236_().f_46443_ ? clientPins : serverPins).containsKey(entity);
    }

    public static boolean holdInFluid(Entity entity) {
        // Stasis and recall lock the entity without pinning. A trapped owner is re-pinned at its
        // stored spot.
        if (MobStasis.frozen(entity)) return true;
        if (RecallRuntime.locked(entity)) return true;
        if (!trapped(entity)) return false;
        pin(entity, entity.m_9236_().f_46443_ ? clientPins : serverPins);
        return true;
    }

    public static boolean protectLava(Entity entity) {
        // Any stop on the entity's side blocks lava.
        return stopped(entity.m_9236_());
    }

    @SubscribeEvent
    public static void storeDamage(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        // Shield strikes during a teleport pause are left to vanilla handling.
        if (teleportPause
                && event.getSource().m_7639_() instanceof SakuyaEntity mob
                && mob.shieldStrike) return;
        if (RecallRuntime.locked(target)) {
            event.setCanceled(true);
            return;
        }
        // A hit is queued only after warmup on the server, when it comes from the owner or an
        // escaped entity, hits a living non-owner target, and has a positive amount.
        Entity attacker = event.getSource().m_7639_();
        // Hits by the stopper or escaped entities are queued and replayed when time resumes.
        boolean queued = serverStopped() && !target.m_9236_().f_46443_
                && attacker != null && (owner.equals(attacker.m_20148_()) || TimeStopEscape.free(attacker))
                && !owner.equals(target.m_20148_()) && target.m_6084_()
                && !(event.getAmount() <= 0);
        // Queued hits skip this filter so the stopper's blows on frozen players are still stored.
        if (target instanceof Player player && frozenPlayer(player) && !queued)
        {
            String type = event.getSource().m_19385_();
            // Frozen players only take fall and stalagmite damage; hits by the stopper or escaped entities are queued below.
            if (!type.equals("fall") && !type.equals("stalagmite")) {
                event.setCanceled(true);
                return;
            }
        }
        // While stopped, fire and lava damage is cancelled for everyone, including the owner.
        if (stopped(target.m_9236_())) {
            String type = event.getSource().m_19385_();
            if (type.equals("lava") || type.equals("onFire") || type.equals("inFire")) {
                event.setCanceled(true);
                return;
            }
        }
        // Slow time: clear invulnerability so repeated hits land.
        if (SlowTimeRuntime.active() && !target.m_9236_().f_46443_ && !serverStopped()
                && attacker != null && event.getAmount() > 0) {
            target.f_19802_ = 0;
        }
        // A queued hit is withheld until end, and a player attacker is told the target's running
        // hit count.
        if (queued) {
            damage.computeIfAbsent(target, ignored -> new ArrayList<>())
                    .add(new Hit(event.getSource(), event.getAmount()));
            event.setCanceled(true);
            if (attacker instanceof ServerPlayer player) {
                TimeStopNetwork.hits(player, damage.get(target).size());
            }
        }
    }

    /**
     * Living pinned entities get their stored velocity back. Then the map is emptied whether or
     * not each entity was alive.
     */
    private static void restore(Map<Entity, Pin> pins) {
        for (Map.Entry<Entity, Pin> entry : pins.entrySet()) {
            Entity entity = entry.getKey();
            if (entity.m_6084_()) {
                entity.m_20256_(entry.getValue().velocity);
                entity.f_19864_ = true;
            }
        }
        pins.clear();
    }

    public static void clientState(UUID stopper, int ticks) {
        clientState(stopper, ticks, 0);
    }

    /**
     * A null stopper ends the client stop and restores pinned velocities. A different stopper
     * starts from a fresh client state. The same stopper only updates the remaining ticks and
     * warmup.
     */
    public static void clientState(UUID stopper, int ticks, int delay) {
        boolean newStopper = stopper != null && !stopper.equals(clientOwner);
        clientOwner = stopper;
        clientRemaining = ticks;
        clientWarmup = delay;
        if (stopper == null) {
            TimeStopEscape.resetClient();
            restore(clientPins);
            clientGrace.clear();
            anchors.clear();
        } else if (newStopper) {
            TimeStopEscape.resetClient();
            // A new stopper starts from a clean client state.
            clientElapsed = 0;
            clientPins.clear();
            clientGrace.clear();
            anchors.clear();
            clientClock = 0;
            clientStep = true;
        }
    }

    /**
     * Pins every non-escaped entity except the client owner. The owner is pinned only outside
     * cutscenes and when inside fluid.
     */
    public static void snapshotClient(Iterable<Entity> entities) {
        for (Entity entity : entities) {
            if (!TimeStopEscape.free(entity)
                    && (!Objects.equals(clientOwner, entity.m_20148_())
                    || !clientCutscene && insideFluid(entity))) {
                pin(entity, clientPins);
            }
        }
    }

    public static void acceptAnchor(TimeStopNetwork.Anchor anchor) {
        // Anchors that arrive before the client stop is fully in effect are dropped.
        if (clientStopped()) {
            anchors.put(anchor.id(), new Pin(anchor.x(), anchor.y(), anchor.z(),
                    new Vec3(anchor.vx(), anchor.vy(), anchor.vz()), anchor.yaw(), anchor.pitch()));
        }
    }

    public static boolean scriptedFlight(Entity projectile) {
        return false;
    }

    /**
     * Returns true when the entity must skip its tick. The checks are ordered: stasis, recall or
     * speed-time skip, escape (which unpins), slow time when no stop runs, the owner (held only in
     * fluid), warmup pacing, projectile grace, and finally pinning.
     */
    public static boolean freeze(Entity entity) {
        if (MobStasis.freeze(entity)) return true;
        if (scriptedFlight(entity)) return false;
        if (RecallRuntime.locked(entity) || SpeedTimeRuntime.skipExtra(entity)) return true;
        UUID stopper = entity.m_9236_().f_46443_ ? clientOwner : owner;
        if (TimeStopEscape.free(entity)) {
            // Escaped entities leave the pin set and get their stored velocity back.
            releaseEscaped(entity);
            return false;
        }
        if (stopper == null) {
            UUID slowOwner = entity.m_9236_().f_46443_ ? SlowTimeRuntime.clientOwner : SlowTimeRuntime.owner;
            return slowOwner != null && !slowOwner.equals(entity.m_20148_())
                    && (entity.m_9236_().f_46443_ ? SlowTimeRuntime.clientPaused() : SlowTimeRuntime.paused());
        }
        if (stopper.equals(entity.m_20148_())) {
            holdInFluid(entity);
            return false;
        }

        // During warmup, non-owner entities follow the stepped clock instead of being pinned.
        int delay = entity.m_9236_().f_46443_ ? clientWarmup : warmup;
        if (delay > 0) {
            return entity.m_9236_().f_46443_ ? clientTickPaused() : serverTickPaused();
        }
        Map<Entity, Integer> grace = entity.m_9236_().f_46443_ ? clientGrace : serverGrace;
        Integer until = grace.get(entity);
        int currentElapsed = entity.m_9236_().f_46443_ ? clientElapsed : elapsed;
        // A projectile in its grace window keeps moving. On the client, a server anchor ends grace
        // early so the client matches the server's pin.
        if (until != null && currentElapsed < until && (!entity.m_9236_().f_46443_ || !anchors.containsKey(entity.m_20148_()))) {
            return false;
        }
        pin(entity, entity.m_9236_().f_46443_ ? clientPins : serverPins);
        return true;
    }

    private static void pin(Entity entity, Map<Entity, Pin> pins) {
        Pin pin = pins.get(entity);
        // On the client a server anchor always replaces any locally captured pin, so all clients
        // hold a projectile where the server did.
        Pin latest = entity.m_9236_().f_46443_ ? anchors.get(entity.m_20148_()) : null;
        if (latest != null) {
            pin = latest;
            pins.put(entity, pin);
        }
        if (pin == null) {
            // A projectile launched during the stop stores its unscaled launch velocity, so it
            // resumes at full speed.
            Vec3 velocity = launchVelocity.getOrDefault(entity, entity.m_20184_());
            pin = new Pin(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    velocity, entity.m_146908_(), entity.m_146909_());
            pins.put(entity, pin);
            // Server pins of new projectiles are sent as anchors so clients hold the same spot.
            if (!entity.m_9236_().f_46443_ && entity instanceof Projectile) {
                TimeStopNetwork.anchor(new TimeStopNetwork.Anchor(entity.m_20148_(),
                        pin.x, pin.y, pin.z, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_,
                        pin.yaw, pin.pitch));
            }
        }
        entity.m_6034_(pin.x, pin.y, pin.z);
        entity.m_20256_(Vec3.f_82478_);
        // Current and previous positions are both set to the pin, so the entity does not drift
        // between frames.
        entity.f_19854_ = entity.f_19790_ = pin.x;
        entity.f_19855_ = entity.f_19791_ = pin.y;
        entity.f_19856_ = entity.f_19792_ = pin.z;
        // Only projectiles have their rotation held as well, including the previous values.
        if (entity instanceof Projectile) {
            entity.m_146922_(pin.yaw);
            entity.m_146926_(pin.pitch);
            entity.f_19859_ = pin.yaw;
            entity.f_19860_ = pin.pitch;
        }
    }

    /**
     * Removes an entity from the pin set of its side and gives it back the
     * velocity stored when it was pinned.
     */
    public static void releaseEscaped(Entity entity) {
        Pin pin = entity.m_9236_().f_46443_ ? clientPins.remove(entity) : serverPins.remove(entity);
        if (pin != null) {
            entity.m_20256_(pin.velocity);
            entity.f_19864_ = true;
        }
    }

    public static float entityPartial(Entity entity, float partialTick) {
        if (scriptedFlight(entity)) return partialTick;
        // Entities in stasis render at a fixed partial of 1.
        if (MobStasis.frozen(entity)) return 1.0F;
        if (TimeStopEscape.free(entity)) return partialTick;
        if (clientOwner == null
                && SlowTimeRuntime.clientActive()
                && !Objects.equals(entity.m_20148_(), SlowTimeRuntime.clientOwner)) {
            return SlowTimeRuntime.partial(partialTick);
        }
        // Non-owners follow the slowed clock during warmup and stay fixed at 1 afterwards. The
        // owner renders normally.
        if (!Objects.equals(entity.m_20148_(), clientOwner) && clientActive()) {
            return clientWarmup > 0 ? clientPartial(partialTick) : 1.0F;
        }
        return partialTick;
    }

    public static float frozenEntityPartial(Entity entity, float partialTick) {
        if (scriptedFlight(entity)) return partialTick;
        return stopped(entity.m_9236_()) && !TimeStopEscape.free(entity)
                && !Objects.equals(entity.m_20148_(), entity.m_9236_().f_46443_ ? clientOwner : owner)
                ? 1.0F : partialTick;
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (scriptedFlight(entity)) return;
        boolean clientLevel = event.getLevel().f_46443_;
        UUID stopper = clientLevel ? clientOwner : owner;
        // On the client, every projectile spawned during a stop gets grace. On the server, only
        // those whose owner is the stopper or an escaped entity get it.
        if (stopped(event.getLevel()) && stopper != null && entity instanceof Projectile projectile
                && (clientLevel || projectile.m_19749_() != null
                && (stopper.equals(projectile.m_19749_().m_20148_())
                || TimeStopEscape.free(projectile.m_19749_())))) {
            (clientLevel ? clientGrace : serverGrace).put(entity,
                    (clientLevel ? clientElapsed : elapsed) + 2);
            if (!clientLevel) {
                Vec3 velocity = entity.m_20184_();
                launchVelocity.put(entity, velocity);
                // The spawn velocity is cut to 22 percent and the full value is stored. For
                // example, (1, 0, 0) becomes (0.22, 0, 0) until end or pin restores (1, 0, 0).
                entity.m_20256_(new Vec3(velocity.f_82479_ * 0.22, velocity.f_82480_ * 0.22, velocity.f_82481_ * 0.22));
                entity.f_19864_ = true;
            }
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // The START phase only advances the warmup clock, so serverStep is settled before entities
        // tick.
        if (event.phase == TickEvent.Phase.START) {
            if (owner != null && warmup > 0) {
                serverRate = slowRate(warmup) * (SlowTimeRuntime.active() ? 1.0F / SlowTimeRuntime.factor : 1.0F);
                serverClock += serverRate;
                serverStep = serverClock >= 1.0;
                if (serverStep) serverClock -= 1.0;
            }
            return;
        }
        if (event.phase != TickEvent.Phase.END) return;
        // With no stop running, the END phase only drains the replay queue.
        if (owner == null) {
            if (replayDelay > 0) {
                replayDelay--;
            } else {
                replayStep();
            }
            return;
        }

        Entity actor = SakuyaMobRuntime.resolve(server, owner);
        // The stop ends if its owner cannot be resolved, has died, or has left the starting
        // dimension.
        if (actor == null
                || !actor.m_6084_() || actor.m_9236_().m_46472_() != dimension) {
            end();
            return;
        }
        if (warmup > 0) {
            warmup--;
            // The freeze completes on the tick warmup hits zero, and clients are updated without
            // the startup flag.
            if (warmup == 0) {
                completeFreeze(actor);
                TimeStopNetwork.broadcast(owner, remaining, false);
            }
            return;
        }
        if (elapsed < Integer.MAX_VALUE - 3) elapsed++;
        if (!infinite && !cutscene && actor instanceof ServerPlayer player) {
            WatchPowers.warning(player, 0, remaining);
        }
        // Counts down only finite stops. For example, with remaining at 1, the decrement gives 0
        // and the stop ends this tick.
        if (!infinite && --remaining <= 0) {
            end();
            return;
        }
        TimeStopEscape.tick(server);
        // Locked players are re-pinned each tick but teleported only on their first pin or after
        // drifting. A squared distance above 0.0025 means more than 0.05 blocks.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (movementLocked(player)) {
                Pin previous = serverPins.get(player);
                double dx = previous == null ? 0 : player.m_20185_() - previous.x;
                double dy = previous == null ? 0 : player.m_20186_() - previous.y;
                double dz = previous == null ? 0 : player.m_20189_() - previous.z;
                pin(player, serverPins);
                // Teleport only on a genuine divergence (more than 0.05 blocks).
                if (previous == null || dx * dx + dy * dy + dz * dz > 0.0025) {
                    Pin pinned = serverPins.get(player);
                    player.m_6021_(pinned.x, pinned.y, pinned.z);
                }
            }
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // A player joining mid-stop gets the current state, escape data, and anchors for every
        // pinned projectile.
        if (owner != null && event.getEntity() instanceof ServerPlayer joined) {
            TimeStopNetwork.send(joined, owner, remaining, false);
            TimeStopEscape.sync(joined);
            for (Map.Entry<Entity, Pin> entry : serverPins.entrySet()) {
                if (entry.getKey() instanceof Projectile) {
                    Pin pin = entry.getValue();
                    TimeStopNetwork.anchor(new TimeStopNetwork.Anchor(entry.getKey().m_20148_(),
                            pin.x, pin.y, pin.z, pin.velocity.f_82479_, pin.velocity.f_82480_, pin.velocity.f_82481_,
                            pin.yaw, pin.pitch));
                }
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer left) TimeStopEscape.logout(left);
        // An owner logging out ends the stop, and the player's pin is dropped in every case.
        if (Objects.equals(owner, event.getEntity().m_20148_())) end();
        serverPins.remove(event.getEntity());
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        teleportPause = false;
        cutscene = false;
        TimeStopEscape.end(server);
        owner = null;
        remaining = 0;
        warmup = 0;
        serverPins.clear();
        serverGrace.clear();
        launchVelocity.clear();
        damage.clear();
        replay.clear();
        replayDelay = 0;
        server = null;
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent event) {
        // Frozen or recall-locked players cannot interact, and only cancelable events are
        // cancelled.
        if ((frozenPlayer(event.getEntity()) || RecallRuntime.locked(event.getEntity()))
                && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        if (frozenPlayer(event.getEntity()) || RecallRuntime.locked(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Position, velocity to give back on release, and rotation of a pinned entity.
     */
    private record Pin(double x, double y, double z, Vec3 velocity, float yaw, float pitch) {}
    /**
     * One withheld hit, replayed with its original source and amount.
     */
    private record Hit(DamageSource source, float amount) {}
}
