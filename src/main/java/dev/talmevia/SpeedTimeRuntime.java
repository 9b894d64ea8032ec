/*
 * Keeps one global speed-up state: owner, factor, remaining ticks and the server and dimension
 * captured at activation, plus client copies. serverPasses tells a caller how many passes to run
 * in a tick, and serverPass or clientPass record whether the current pass is an extra one.
 * skipExtra uses that flag to single out the owner during extra passes. activate and end mirror
 * the slow-down runtime and refuse to run alongside it. An END-phase tick counts remaining down
 * and ends the effect when the owning player is gone or has changed dimension.
 */
package dev.talmevia;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class SpeedTimeRuntime {
    public static int factor = 4;
    public static int clientFactor = 4;
    public static UUID owner;
    public static UUID clientOwner;
    public static int remaining;
    public static int clientRemaining;
    public static boolean serverExtra;
    public static boolean clientExtra;
    private static MinecraftServer server;
    private static Object dimension;

    public static boolean active() {
        return owner != null;
    }

    /**
     * For example, factor 6 gives six passes, while any time-stop owner forces a single pass.
     */
    public static int serverPasses() {
        return active() && TimeStopRuntime.owner == null ? factor : 1;
    }

    /**
     * Any positive pass number counts as extra, so only pass 0 is treated as ordinary.
     */
    public static void serverPass(int passes) {
        serverExtra = passes > 0;
    }

    public static void clientPass(int passes) {
        clientExtra = passes > 0;
    }

    /**
     * When the level's f_46443_ flag is set, the client copies are compared, otherwise the server
     * ones, so one check serves both sides.
     */
    public static boolean skipExtra(Entity entity) {
        return entity.m_9236_().f_46443_
                ? clientExtra && Objects.equals(clientOwner, entity.m_20148_())
                : serverExtra && Objects.equals(owner, entity.m_20148_());
    }

    public static void activate(ServerPlayer player) {
        if (!player.m_6084_() || !WatchPowers.holding(player) || TimeStopRuntime.owner != null) return;
        if (active()) {
            if (owner.equals(player.m_20148_())) end();
            else WatchPowers.message(player, "Another player is controlling time.");
            return;
        }
        if (SlowTimeRuntime.active()) {
            WatchPowers.message(player, "End Slow Down before using Speed Up.");
            return;
        }
        // Power index 2 is the one that end recharges.
        if (!WatchPowers.ready(player, 2)) return;
        factor = TimeOptions.factor(player.m_20148_());
        owner = player.m_20148_();
        server = player.m_20194_();
        dimension = player.m_9236_().m_46472_();
        remaining = SakuyaSettings.durationTicks(SakuyaSettings.FAST_SECONDS.get());
        // The third argument is true on start and false on end.
        TimeStopNetwork.fastState(owner, remaining, true);
    }

    public static void end() {
        if (!active()) return;
        if (server != null) {
            var player = server.m_6846_().m_11259_(owner);
            if (player != null) WatchPowers.recharge(player, 2);
        }
        owner = null;
        remaining = 0;
        // Cleared so that skipExtra stops matching once the effect ends.
        serverExtra = false;
        dimension = null;
        TimeStopNetwork.fastState(null, 0, false);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !active()) return;
        // Only players are resolved here, unlike slow-down, which also follows mobs.
        var player = server.m_6846_().m_11259_(owner);
        if (player == null || !player.m_6084_() || player.m_9236_().m_46472_() != dimension) {
            end();
            return;
        } if (remaining > 0) {
            WatchPowers.warning(player, 2, remaining);
            if (--remaining <= 0) end();
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Late joiners receive the current owner and remaining ticks.
        if (event.getEntity() instanceof ServerPlayer player && active()) TimeStopNetwork.fastSend(player, owner, remaining);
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
        serverExtra = false;
    }
}
