/*
 * Records every living player's position, health and status once per server tick into a rolling
 * window, then on activation replays that window backwards, carrying the player from where they
 * stand to where they were ten seconds earlier. The tick handler does two jobs: it advances
 * running playbacks, and it appends history for every other player, so a player under playback
 * records nothing. finish runs on completion, death, level change or logout. It applies the
 * cooldown, drops the history so the window must refill, and tells clients through
 * TimeStopNetwork. All state sits in static maps keyed by player UUID and is wiped on server stop.
 */
package dev.talmevia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class RecallRuntime {
    /**
     * 200 ticks at 20 per second; the window keeps HISTORY_TICKS + 1 samples so it spans 200
     * intervals.
     */
    public static final int HISTORY_TICKS = 20 * 10;
    /**
     * 200 recorded ticks are replayed in 60, about 3.3 times real speed.
     */
    public static final int PLAYBACK_TICKS = 3 * 20;
    public static final Set<UUID> clientPlayers = ConcurrentHashMap.newKeySet();
    /**
     * History entries hold each player's recording window; Playback entries exist only between
     * activate and finish.
     */
    private static final Map<UUID, History> histories = new HashMap<>();
    private static final Map<UUID, Playback> active = new HashMap<>();

    public record Status(List<CompoundTag> effects, CompoundTag food, int fireTicks, float absorption) {}

    /**
     * The position-and-health-only form is what sample() returns for interpolated points;
     * restoreStatus ignores its null status.
     */
    public record Sample(double x, double y, double z, float health, Status status) {
        public Sample(double x, double y, double z, float health) {
            this(x, y, z, health, null);
        }
    }

    /**
     * The player object and level are pinned at creation; a respawned player object or a level
     * change no longer matches them, which voids the window. readySent limits the full-window
     * notice to once per History.
     */
    private static final class History {
        ServerPlayer player;
        Object level;
        ArrayDeque<Sample> points = new ArrayDeque<>();
        boolean readySent;

        History(ServerPlayer player) {
            this.player = player;
            this.level = player.m_9236_();
        }
    }

    /**
     * path runs from the present position (index 0) to the oldest sample (last index); ticks
     * counts elapsed playback ticks.
     */
    private static final class Playback {
        ServerPlayer player;
        Object level;
        List<Sample> path;
        int ticks;

        Playback(ServerPlayer player, List<Sample> path) {
            this.player = player;
            this.level = player.m_9236_();
            this.path = path;
        }
    }

    public static boolean any() {
        return !active.isEmpty();
    }

    /**
     * On the client side only clientPlayers is consulted; on the server a running recall or
     * SakuyaMobRuntime can lock the entity.
     */
    public static boolean locked(Entity entity) {
        return entity.m_9236_().f_46443_ ? clientPlayers.contains(entity.m_20148_()) : active.containsKey(entity.m_20148_()) || SakuyaMobRuntime.locked(entity);
    }

    public static int recorded(ServerPlayer player) {
        History history = histories.get(player.m_20148_());
        // Counts intervals rather than samples, so a full window of 201 reports 200, and zero or
        // one sample reports 0.
        return history == null ? 0 : Math.max(0, history.points.size() - 1);
    }

    /**
     * Each effect is serialized into its own fresh tag. The food tag stays empty for non-players.
     */
    public static Sample capture(LivingEntity living) {
        ArrayList<CompoundTag> effects = new ArrayList<>();
        for (MobEffectInstance effect : living.m_21220_()) {
            effects.add(effect.m_19555_(new CompoundTag()));
        }
        CompoundTag food = new CompoundTag();
        if (living instanceof Player player) {
            player.m_36324_().m_38719_(food);
        }
        return new Sample(living.m_20185_(), living.m_20186_(), living.m_20189_(), living.m_21223_(), new Status(List.copyOf(effects),
                food, living.m_20094_(), living.m_6103_()));
    }

    public static void restoreStatus(LivingEntity living, Status status) {
        if (status == null) return;
        // Current effects are cleared before re-adding, so effects gained after the snapshot are
        // removed; tags that fail to parse are skipped.
        living.m_21219_();
        for (CompoundTag tag : status.effects) {
            MobEffectInstance effect = MobEffectInstance.m_19560_(tag);
            if (effect != null) living.m_7292_(effect);
        }
        if (living instanceof Player player) player.m_36324_().m_38715_(status.food);
        living.m_7311_(status.fireTicks);
        living.m_7911_(status.absorption);
    }

    /**
     * Clamps progress to 0..1, scales it to index space and linearly interpolates position and
     * health between the two neighbouring samples. With 201 samples, progress 0.5 gives scaled
     * 100, ratio 0, which is exactly sample 100. Progress 1 gives index 200 with second clamped to
     * 200. Needs a non-empty path.
     */
    public static Sample sample(List<Sample> path, double progress) {
        double scaled = Math.max(0, Math.min(1, progress)) * (path.size() - 1);
        int first = (int) scaled;
        int second = Math.min(first + 1, path.size() - 1);
        double ratio = scaled - first;
        Sample a = path.get(first);
        Sample b = path.get(second);
        return new Sample(a.x + (b.x - a.x) * ratio, a.y + (b.y - a.y) * ratio, a.z + (b.z - a.z) * ratio,
                (float) (a.health + (b.health - a.health) * ratio));
    }

    /**
     * Returns the squared distance, so the 4096 threshold in tick means 64 blocks.
     */
    private static double distance(Sample a, Sample b) {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        double dz = a.z - b.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public static boolean clear(LivingEntity living, Sample sample) {
        // Flooring before the shift keeps negative coordinates in the right 16-block chunk: x =
        // -0.5 floors to -1 and shifts to chunk -1, where a plain int cast would give 0.
        int chunkX = (int) Math.floor(sample.x) >> 4;
        int chunkZ = (int) Math.floor(sample.z) >> 4;
        // An unloaded destination chunk counts as not clear.
        if (!living.m_9236_().m_7232_(chunkX, chunkZ)) return false;
        AABB box = living.m_20191_();
        double dx = sample.x - living.m_20185_();
        double dy = sample.y - living.m_20186_();
        double dz = sample.z - living.m_20189_();
        // The current bounding box is shifted by the offset to the sample and passed to the
        // level's check; a null box counts as not clear.
        return box != null && living.m_9236_().m_45756_(living, new AABB(box.f_82288_ + dx, box.f_82289_ + dy, box.f_82290_ + dz,
                box.f_82291_ + dx, box.f_82292_ + dy, box.f_82293_ + dz));
    }

    public static boolean counterReady(ServerPlayer player) {
        History history = histories.get(player.m_20148_());
        // Runs the same checks as activate, without messages: a full window owned by this player
        // object and level, a clear oldest sample, and every sample's chunk loaded.
        if (history == null || history.player != player || history.level != player.m_9236_() || history.points.size() < HISTORY_TICKS + 1 || !clear(player, history.points.peekFirst())) {
            return false;
        }
        for (Sample sample : history.points) {
            if (!player.m_9236_().m_7232_((int) Math.floor(sample.x) >> 4, (int) Math.floor(sample.z) >> 4)) return false;
        }
        return true;
    }

    public static void activate(ServerPlayer player) {
        // Ability slot 3 checked here is the same slot recharged in finish.
        if (!player.m_6084_() || !WatchPowers.holding(player) || locked(player) || !WatchPowers.ready(player, 3)) {
            return;
        }
        if (TimeStopRuntime.owner != null || SlowTimeRuntime.active() || SpeedTimeRuntime.active()) {
            WatchPowers.message(player, "End the current time power before recalling.");
            return;
        }
        History history = histories.get(player.m_20148_());
        if (history == null || history.player != player || history.level != player.m_9236_() || history.points.size() < HISTORY_TICKS + 1) {
            WatchPowers.message(player, "Recall needs 10 seconds of recorded history.");
            return;
        }
        // The newest recorded sample is replaced with a fresh capture, then the list is reversed
        // so playback starts at the present and ends at the oldest point.
        ArrayList<Sample> path = new ArrayList<>(history.points);
        path.set(path.size() - 1, capture(player));
        Collections.reverse(path);
        // After reversing, the last element is the destination.
        if (!clear(player, path.get(path.size() - 1))) {
            WatchPowers.message(player, "Your recall destination is obstructed or unavailable.");
            return;
        }
        for (Sample sample : path) {
            if (!player.m_9236_().m_7232_((int) Math.floor(sample.x) >> 4, (int) Math.floor(sample.z) >> 4)) {
                WatchPowers.message(player, "Your recall path is no longer loaded.");
                return;
            }
        }
        player.m_8127_();
        // Motion is zeroed at the start and again on every playback tick, so the player only moves
        // by the explicit position sets.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0;
        // The immutable copy is what playback reads; clients receive the same path.
        active.put(player.m_20148_(), new Playback(player, List.copyOf(path)));
        TimeStopNetwork.recall(player.m_20148_(), path);
    }

    private static void finish(Playback playback, boolean completed) {
        ServerPlayer player = playback.player;
        active.remove(player.m_20148_());
        // Position, status and health are restored only after a full-length playback with the
        // player alive in the same level; aborted playbacks skip this but still get the cooldown
        // and history reset below.
        if (completed && player.m_6084_() && player.m_9236_() == playback.level) {
            Sample origin = playback.path.get(playback.path.size() - 1);
            Sample safe = origin;
            if (!clear(player, safe)) {
                safe = null;
                // If the oldest point is blocked, this searches from the oldest point toward the
                // present for the first clear sample. If none is clear, the player stays put but
                // still gets status and health back.
                for (int i = playback.path.size() - 1; i >= 0; i--) {
                    Sample sample = playback.path.get(i);
                    if (clear(player, sample)) {
                        safe = sample;
                        break;
                    }
                }
            }
            if (safe != null) player.m_6021_(safe.x, safe.y, safe.z);
            restoreStatus(player, origin.status);
            // Health is clamped to at least 0.5 and at most the current maximum; a recorded 0
            // becomes 0.5.
            player.m_21153_(Math.min(player.m_21233_(), Math.max(0.5F, origin.health)));
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0;
        }
        WatchPowers.recharge(player, 3, SakuyaSettings.recallCooldown());
        // Dropping the history means another recall needs a fresh 10 seconds. The empty path and
        // progress 0 tell clients that playback and the recorded window have ended.
        histories.remove(player.m_20148_());
        TimeStopNetwork.recall(player.m_20148_(), List.of());
        TimeStopNetwork.recallHistory(player, 0);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            Playback playback = active.get(player.m_20148_());
            if (playback != null) {
                // A replaced player object, death, or level change aborts without restoring.
                if (playback.player != player || !player.m_6084_() || player.m_9236_() != playback.level) {
                    finish(playback, false);
                    continue;
                }
                // ticks is incremented before the check, so ticks 1 to 59 move the player and tick
                // 60 finishes. Tick 30 maps to progress 0.5, path index 100.
                if (++playback.ticks >= PLAYBACK_TICKS) {
                    finish(playback, true);
                    continue;
                }
                Sample sample = sample(playback.path, playback.ticks / (double) PLAYBACK_TICKS);
                player.m_20256_(Vec3.f_82478_);
                player.f_19789_ = 0;
                player.m_6021_(sample.x, sample.y, sample.z);
                continue;
            }
            // Dead players lose their window, and clients are told only if one existed.
            if (!player.m_6084_()) {
                if (histories.remove(player.m_20148_()) != null) TimeStopNetwork.recallHistory(player, 0);
                continue;
            }
            History history = histories.get(player.m_20148_());
            Sample sample = capture(player);
            // A new window starts when there is none, the player object or level changed, or the
            // new sample is over 64 blocks from the last, as after a teleport; the recorded path
            // therefore never spans such a jump.
            if (history == null || history.player != player || history.level != player.m_9236_() || !history.points.isEmpty() && distance(history.points.peekLast(), sample) > 4096) {
                history = new History(player);
                histories.put(player.m_20148_(), history);
                TimeStopNetwork.recallHistory(player, 0);
            }
            history.points.addLast(sample);
            while (history.points.size() > HISTORY_TICKS + 1) history.points.removeFirst();
            int progress = history.points.size() - 1;
            // && binds tighter than ||. Progress 0, 20, ..., 180 is sent while filling, and 200 is
            // sent once; the full window stays at 200 afterwards, so readySent stops repeats.
            if (progress % 20 == 0 && progress < HISTORY_TICKS || progress == HISTORY_TICKS && !history.readySent) {
                TimeStopNetwork.recallHistory(player, progress);
                if (progress == HISTORY_TICKS) history.readySent = true;
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out mid-recall aborts without restoring and still applies the cooldown.
        UUID id = event.getEntity().m_20148_();
        Playback playback = active.get(id);
        if (playback != null) finish(playback, false);
        histories.remove(id);
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // Clears state without finishing playbacks or notifying anyone.
        active.clear();
        histories.clear();
    }
}
