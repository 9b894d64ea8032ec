/*
 * Replays recall paths on the client. The server sends each carrier's sampled path, and
 * beforeWorld moves every carrier along that path each frame before the world is drawn. Each path
 * advances one step per client tick end until it reaches PLAYBACK_TICKS, and all paths are dropped
 * when the world unloads. An empty payload ends a carrier's recall.
 */
package dev.talmevia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT)
public final class RecallClient {
    /**
     * This code resets it to zero when the local player's recall payload arrives and when the
     * world unloads.
     */
    public static int historyTicks;
    private static final Map<UUID, Playback> paths = new HashMap<>();

    private static final class Playback {
        List<RecallRuntime.Sample> points;
        /**
         * Counts ticks since the path arrived, capped at PLAYBACK_TICKS.
         */
        int ticks;
        Playback(List<RecallRuntime.Sample> points) { this.points = points; }
    }

    public static void receive(UUID carrier, List<RecallRuntime.Sample> payload) {
        if (payload.isEmpty()) {
            paths.remove(carrier);
            RecallRuntime.clientPlayers.remove(carrier);
            return;
        }
        // A payload of any other length is ignored, and the current path is kept.
        if (payload.size() != RecallRuntime.HISTORY_TICKS + 1) return;
        // begin is true only for the first payload of a run, so the sound plays once; a
        // replacement payload still restarts ticks at zero.
        boolean begin = !paths.containsKey(carrier);
        paths.put(carrier, new Playback(List.copyOf(payload)));
        RecallRuntime.clientPlayers.add(carrier);
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && carrier.equals(player.m_20148_())) {
            historyTicks = 0;
            // Closes any open screen for the local carrier.
            Minecraft.m_91087_().m_91152_(null);
            if (begin) Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    SakuyaContent.RECALL_SOUND.get(), 1f, .35f));
        }
    }

    public static boolean anyPlayer() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (local()) return true;
        if (minecraft.f_91073_ != null) for (Entity entity : minecraft.f_91073_.m_104735_()) if (entity instanceof Player
                && paths.containsKey(entity.m_20148_())) return true;
        return false;
    }

    public static boolean local() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && paths.containsKey(player.m_20148_());
    }

    public static float progress(float partial) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        Playback playback = player == null ? null : paths.get(player.m_20148_());
        // For example, 10 ticks plus a partial of 0.5 over a playback length of 40 gives 0.2625;
        // the result is capped at 1.
        return playback == null ? 0 : Math.min(1, (playback.ticks + partial) / RecallRuntime.PLAYBACK_TICKS);
    }

    public static void beforeWorld(float partial) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || paths.isEmpty()) return;
        for (Entity entity : minecraft.f_91073_.m_104735_()) apply(entity, partial);
        // The local player is applied after the loop as well; apply sets the same position for the
        // same partial, so a second pass changes nothing.
        if (minecraft.f_91074_ != null) apply(minecraft.f_91074_, partial);
    }

    private static void apply(Entity entity, float partial) {
        Playback playback = paths.get(entity.m_20148_());
        if (playback == null) return;
        // Sampling uses the same fraction as progress, so the position and progress move together.
        RecallRuntime.Sample sample = RecallRuntime.sample(playback.points, (playback.ticks + partial) / RecallRuntime.PLAYBACK_TICKS);
        entity.m_6034_(sample.x(), sample.y(), sample.z());
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0; // Reset fall distance so the replayed path causes no fall damage.
        // Setting the previous-position fields to the sample as well stops the renderer from
        // interpolating between the live position and the replayed one.
        entity.f_19854_ = entity.f_19790_ = sample.x();
        entity.f_19855_ = entity.f_19791_ = sample.y();
        entity.f_19856_ = entity.f_19792_ = sample.z();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the end phase of ticks not flagged as clientExtra advances playback, so each path
        // moves one step per ordinary tick.
        if (SpeedTimeRuntime.clientExtra || event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            paths.clear();
            RecallRuntime.clientPlayers.clear();
            historyTicks = 0;
            return;
        }
        // While the game is paused, playback holds its place.
        if (minecraft.m_91104_()) return;
        for (Playback playback : paths.values()) playback.ticks = Math.min(RecallRuntime.PLAYBACK_TICKS, playback.ticks + 1);
    }
}
