/*
 * Client-side state and input for the watch powers. It opens WatchScreen when the player
 * right-clicks while holding the watch, applies Slow Down and Speed Up state updates from the
 * server, and plays cues and end messages for the local owner. It also advances the client timers
 * once per real client tick. Cooldowns, owners and timers live in static fields shared with the
 * runtime classes, and all of them are reset whenever no level is loaded.
 */
package dev.talmevia;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT)
public final class WatchClient {
    /**
     * Four countdowns, decremented once per END tick and zeroed when no level is loaded.
     */
    public static final int[] cooldowns = new int[4];

    public static boolean skipExtraUi() { return SpeedTimeRuntime.clientExtra; }

    /**
     * Multiple passes per tick apply only while Speed Up has an owner, no time stop is active, a
     * level is loaded and the game is not paused; otherwise there is exactly 1 pass.
     */
    public static int clientPasses() {
        Minecraft minecraft = Minecraft.m_91087_();
        return SpeedTimeRuntime.clientOwner != null && TimeStopRuntime.clientOwner == null
                && minecraft.f_91073_ != null && !minecraft.m_91104_() ? SpeedTimeRuntime.clientFactor : 1;
    }

    public static boolean skipOwnerInput() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // `&&` binds tighter, so this is true during recall, or during an extra pass when the
        // local player owns Speed Up.
        return RecallClient.local() || SpeedTimeRuntime.clientExtra && player != null
                && Objects.equals(SpeedTimeRuntime.clientOwner, player.m_20148_());
    }

    @SubscribeEvent
    public static void mouse(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Acts only on a right-button press with no screen open; a frozen player can still open
        // the watch while a counter is available.
        if (event.getButton() != 1 || event.getAction() != 1 || minecraft.f_91080_ != null || minecraft.f_91074_ == null
                || (TimeStopRuntime.frozenPlayer(minecraft.f_91074_)
                && !SakuyaMobRuntime.counterAvailable(minecraft.f_91074_)) || RecallRuntime.locked(minecraft.f_91074_)) return;
        if (minecraft.f_91077_ instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof ItemFrame) return;
        // The main hand wins when both hands hold the watch.
        InteractionHand hand = WatchPowers.inHand(minecraft.f_91074_, InteractionHand.MAIN_HAND)
                ? InteractionHand.MAIN_HAND : WatchPowers.inHand(minecraft.f_91074_, InteractionHand.OFF_HAND)
                ? InteractionHand.OFF_HAND : null;
        if (hand != null) {
            event.setCanceled(true);
            minecraft.m_91152_(new WatchScreen(hand));
        }
    }

    public static void receiveSlow(TimeStopNetwork.SlowState update) {
        UUID previous = SlowTimeRuntime.clientOwner;
        // Counts as a new activation only when the owner changes to a non-null one, so repeated
        // updates from the same owner replay no cue.
        boolean external = update.owner() != null && !Objects.equals(update.owner(), previous);
        SlowTimeRuntime.clientFactor = TimeOptions.validate(update.factor());
        SlowTimeRuntime.clientState(update.owner(), update.ticks());
        // Projectile visuals are cleared both when a new owner starts and when the effect ends.
        if (external || update.owner() == null) SlowProjectileVisuals.clear();
        if (external && update.sound()) cue(false, update.owner());
        if (update.owner() == null && previous != null) ended(previous, "Slow Down ended.");
    }

    public static void receiveFast(TimeStopNetwork.FastState update) {
        UUID previous = SpeedTimeRuntime.clientOwner;
        boolean external = update.owner() != null && !Objects.equals(update.owner(), previous);
        SpeedTimeRuntime.clientFactor = TimeOptions.validate(update.factor());
        SpeedTimeRuntime.clientOwner = update.owner();
        SpeedTimeRuntime.clientRemaining = update.ticks();
        if (external && update.sound()) cue(true, update.owner());
        if (update.owner() == null && previous != null) ended(previous, "Speed Up ended.");
    }

    private static void ended(UUID uuid, String message) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Messages appear only for the player whose UUID was given, so other players get no text.
        if (player != null && uuid.equals(player.m_20148_())) player.m_5661_(Component.m_237113_(message), true);
    }

    private static void cue(boolean fast, UUID owner) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                SakuyaContent.SLOW_START.get(), fast ? 1.6F : 1.0F, .5F));
        ended(owner, fast ? "Time accelerated." : "Time slowed.");
    }

    public static void warning(int type, int ticks) {
        // Type 0 is time stop, 1 is Slow Down and 2 is Speed Up; ticks outside 1–60 are ignored.
        if (type < 0 || type > 2 || ticks <= 0 || ticks > 60) return;
        Minecraft minecraft = Minecraft.m_91087_();
        UUID owner = type == 0 ? TimeStopRuntime.clientOwner : type == 1
                ? SlowTimeRuntime.clientOwner : SpeedTimeRuntime.clientOwner;
        if (minecraft.f_91074_ == null || !Objects.equals(owner, minecraft.f_91074_.m_20148_())) return;
        // The last argument rises as time runs out: 60 ticks give 0.15, 30 give 0.525, and 1 gives
        // about 0.8875.
        float progress = 1F - ticks / 60F;
        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                SakuyaContent.CLOCK_TICK.get(), 1F, .15F + .75F * progress));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Extra Speed Up passes do not advance the client timers.
        if (SpeedTimeRuntime.clientExtra) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Leaving the world wipes all client state, so none of it carries into the next world.
        if (minecraft.f_91073_ == null) {
            MobStasis.clearClient();
            KnifeMarks.clearClient();
            SakuyaMobRuntime.clientOwner = null;
            SlowTimeRuntime.clientState(null, 0);
            SpeedTimeRuntime.clientOwner = null;
            Arrays.fill(cooldowns, 0);
            SlowProjectileVisuals.clear();
            return;
        }
        if (minecraft.m_91104_()) return;
        if (event.phase == TickEvent.Phase.START) {
            // Slow Down client state is advanced at the start of the tick.
            SlowTimeRuntime.clientStart();
            return;
        }
        for (int index = 0; index < cooldowns.length; index++) if (cooldowns[index] > 0) cooldowns[index]--;
        // Slow Down does not count down while a time stop cutscene is active, or during the time
        // stop warmup when the same player owns both effects.
        if (SlowTimeRuntime.clientRemaining > 0
                && (!TimeStopRuntime.clientCutscene || !TimeStopRuntime.clientActive())
                && (TimeStopRuntime.clientWarmup <= 0
                || !Objects.equals(SlowTimeRuntime.clientOwner, TimeStopRuntime.clientOwner)))
            SlowTimeRuntime.clientRemaining--;
        if (SpeedTimeRuntime.clientRemaining > 0) SpeedTimeRuntime.clientRemaining--;
    }
}
