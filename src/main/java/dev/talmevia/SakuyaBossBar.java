/*
 * Each server tick shows a boss bar for every living SakuyaEntity, limited to its provoked players
 * who are online, still valid targets and within squared distance 4096. A bar is removed when its
 * boss has no such players. Bars are kept in a map keyed by boss entity. The fill rises from zero
 * over the first 30 ticks up to the boss's health fraction. All players shown any bar are passed
 * to BattleRuntime.sync, and every bar is released on server stop.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class SakuyaBossBar {
    private static final class Entry {
        final ServerBossEvent bar = new ServerBossEvent(Component.m_237113_("Sakuya Izayoi"),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

        /**
         * Counts ticks the bar has been shown, capped at 30; it drives the fill ramp in progress.
         */
        int age;

        Entry() {
            bar.m_142711_(0);
        }
    }

    private static final Map<SakuyaEntity, Entry> bars = new HashMap<>();

    public static float progress(float health, float maximum, int age) {
        // The health fraction is clamped to 0..1, with the maximum floored at 1 to avoid dividing
        // by zero, then scaled by an age ramp. Health 50 of 100 at age 15 gives 0.5 × 0.5 = 0.25;
        // from age 30 on it gives 0.5.
        return Math.max(0, Math.min(1, health / Math.max(1, maximum))) * Math.min(1f, Math.max(0, age) / 30f);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Set<SakuyaEntity> live = new HashSet<>();
        Set<ServerPlayer> renderers = new HashSet<>();
        for (SakuyaEntity boss : SakuyaMobRuntime.entities()) {
            if (!boss.m_6084_()) continue;
            Set<ServerPlayer> targets = new HashSet<>();
            for (UUID id : boss.provoked) {
                ServerPlayer player = boss.m_20194_().m_6846_().m_11259_(id);
                if (player != null && boss.validTarget(player) && SakuyaEntity.distanceSqr(boss, player) <= 4096.0) {
                    targets.add(player);
                }
            }
            // Bosses with no qualifying players stay out of live, so their entry is removed below.
            // A later entry starts again at age 0 and replays the ramp.
            if (targets.isEmpty()) continue;
            renderers.addAll(targets);
            live.add(boss);
            Entry entry = bars.computeIfAbsent(boss, ignored -> new Entry());
            // Iterates a copy because removing players from the bar while looping over its own
            // player collection would modify it mid-iteration.
            for (ServerPlayer old : new ArrayList<>(entry.bar.m_8324_())) {
                if (!targets.contains(old)) entry.bar.m_6539_(old);
            }
            for (ServerPlayer player : targets) entry.bar.m_6543_(player);
            entry.bar.m_142711_(progress(boss.m_21223_(), boss.m_21233_(), entry.age));
            if (entry.age < 30) entry.age++;
        }
        // Dropped entries have m_7706_ called on their bar before leaving the map, the same call
        // stop makes for every bar.
        bars.entrySet().removeIf(entry -> {
            if (live.contains(entry.getKey())) return false;
            entry.getValue().bar.m_7706_();
            return true;
        });
        // Called every END tick, even when renderers is empty.
        BattleRuntime.sync(event.getServer(), renderers);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        for (Entry entry : bars.values()) entry.bar.m_7706_();
        bars.clear();
    }
}
