/*
 * Holds one global slow-down state on the server (owner, remaining, clock, step) and a client copy
 * (clientOwner, clientRemaining, clientClock, clientStep). activate or startMob fill the server
 * state and pass it to TimeStopNetwork.slowState. Each server tick's START phase advances a
 * fractional clock so that step is true on one tick in factor. The END phase checks that the owner
 * still resolves in the stored dimension and counts remaining down to end. end clears the state,
 * sets recovery on a matching mob, recharges an owning player and sends a null owner. The client
 * copy is set by clientState and advanced by clientStart.
 */
package dev.talmevia;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class SlowTimeRuntime {
    public static int factor = 4;
    public static int clientFactor = 4;
    public static UUID owner;
    public static UUID clientOwner;
    public static int remaining;
    public static int clientRemaining;
    private static MinecraftServer server;
    private static Object dimension;
    private static double clock;
    private static double clientClock;
    /**
     * Starts true so that paused() stays false until a START phase has advanced the clock.
     */
    private static boolean step = true;
    private static boolean clientStep = true;

    public static boolean active() {
        return owner != null;
    }

    public static boolean clientActive() {
        return clientOwner != null;
    }

    /**
     * True on every tick of active slow time that is not a real step.
     */
    public static boolean paused() {
        return active() && !step;
    }

    public static boolean clientPaused() {
        return clientActive() && !clientStep;
    }

    /**
     * Interpolates between steps and is capped at 1: with clientFactor 4 and clientClock 0.5, a
     * partialTick of 1 gives 0.5 + 0.25 = 0.75.
     */
    public static float partial(float partialTick) {
        return (float) Math.min(1, clientClock + partialTick / clientFactor);
    }

    public static void clientStart() {
        // The clock freezes while no one owns client slow time, or while an active time stop's
        // client cutscene runs.
        if (!clientActive() || (TimeStopRuntime.clientCutscene && TimeStopRuntime.clientActive())) {
            return;
        }
        clientClock += 1d / clientFactor;
        // The 1e-9 slack lets a sum of fractions that lands a hair under 1 still count as a step.
        // With factor 4 the clock reads 0.25, 0.5, 0.75, then 1.0, so every fourth call steps.
        clientStep = clientClock >= 1d - 1e-9;
        if (clientStep) {
            // Subtracting 1 instead of zeroing keeps any leftover fraction, and max(0) drops the
            // tiny negative left when the slack triggered the step.
            clientClock = Math.max(0, clientClock - 1d);
        }
    }

    /**
     * Resets the clock only when the owner changes, so a duration update for the same owner keeps
     * its cadence.
     */
    public static void clientState(UUID player, int duration) {
        var changed = !Objects.equals(player, clientOwner);
        clientOwner = player;
        clientRemaining = duration;
        if (changed) {
            clientClock = 0d;
            clientStep = true;
        }
    }

    public static void activate(ServerPlayer player) {
        if (!player.m_6084_() || !WatchPowers.holding(player) || TimeStopRuntime.owner != null) return;
        // The owner pressing again turns it off; anyone else just gets a message.
        if (active()) {
            if (owner.equals(player.m_20148_())) end();
            else WatchPowers.message(player, "Another player is controlling time.");
            return;
        }
        if (SpeedTimeRuntime.active()) {
            WatchPowers.message(player, "End Speed Up before using Slow Down.");
            return;
        }
        // Power index 1 is the same one that end recharges.
        if (!WatchPowers.ready(player, 1)) return;
        // The player's TimeOptions factor is always 2 to 8, and 4 by default.
        factor = TimeOptions.factor(player.m_20148_());
        owner = player.m_20148_();
        server = player.m_20194_();
        // The dimension is stored so that tick can end slow time once the owner is elsewhere.
        dimension = player.m_9236_().m_46472_();
        remaining = SakuyaSettings.durationTicks(SakuyaSettings.SLOW_SECONDS.get());
        clock = 0d;
        step = true;
        TimeStopNetwork.slowState(owner, remaining);
    }

    /**
     * Mobs use a fixed factor of 4 and 200 ticks, skip the ready check, and do nothing if any
     * slow, speed or stop effect is running.
     */
    public static void startMob(SakuyaEntity mob) {
        if (active() || TimeStopRuntime.owner != null || SpeedTimeRuntime.active()) return;
        factor = 4;
        owner = mob.m_20148_();
        server = mob.m_20194_();
        dimension = mob.m_9236_().m_46472_();
        remaining = 200;
        clock = 0d;
        step = true;
        TimeStopNetwork.slowState(owner, remaining);
    }

    public static void end() {
        if (!active()) return;
        for (var mob : SakuyaMobRuntime.entities()) {
            // Only the mob whose UUID owned slow time gets the 60-tick recovery and a reset roll
            // counter.
            if (mob.m_20148_().equals(owner)) {
                mob.slowRecovery = 60;
                mob.slowRollTicks = 0;
            }
        }
        // The recharge applies only when the owner UUID resolves to a player through the stored
        // server.
        if (server != null) {
            var player = server.m_6846_().m_11259_(owner);
            if (player != null) WatchPowers.recharge(player, 1);
        }
        owner = null;
        remaining = 0;
        TimeStopNetwork.slowState(null, 0);
        dimension = null;
        SakuyaMobRuntime.ownership();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // While a time stop with an owner is in its cutscene, both phases return early, so neither
        // the clock nor remaining moves.
        if (!active() || TimeStopRuntime.cutscene && TimeStopRuntime.owner != null) return;
        if (event.phase == TickEvent.Phase.START) {
            // Only every factor-th server tick is a real step while time is slowed
            clock += 1d / factor;
            step = clock >= 1d - 1e-9;
            if (step) clock = Math.max(0, clock - 1d);
            return;
        }
        // The owner may be a player or a mob; end runs if it is gone, fails its m_6084_ check, or
        // is in another dimension.
        var entity = SakuyaMobRuntime.resolve(server, owner);
        if (entity == null || !entity.m_6084_() || entity.m_9236_().m_46472_() != dimension) {
            end();
            return;
        }
        // While the owner's own time stop is warming up, the countdown is held.
        if (TimeStopRuntime.warmup > 0 && Objects.equals(owner, TimeStopRuntime.owner)) return;
        if (remaining > 0) {
            if (entity instanceof ServerPlayer player) WatchPowers.warning(player, 1, remaining);
            // The warning comes before the decrement, and a remaining of 1 ends slow time on this
            // same tick.
            if (--remaining <= 0) end();
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // A player who joins mid-effect is sent the current owner and remaining so their client
        // matches.
        if (event.getEntity() instanceof ServerPlayer player && active()) TimeStopNetwork.slowSend(player, owner, remaining);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (Objects.equals(owner, event.getEntity().m_20148_())) end();
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        owner = null;
        remaining = 0;
        server = null;
    }
}
