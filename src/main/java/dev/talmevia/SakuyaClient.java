/*
 * Client side of a time-stop feature. receive applies server state to TimeStopRuntime and
 * TimeStopEscape, and plays the stop or resume sound. The client tick counts the warmup down,
 * snapshots entities when it reaches zero, then advances the elapsed and remaining counters.
 * During the warmup the camera shake and a post-processing effect both ramp with progress. The
 * effect is built by reflection, cached in static fields and released by close. A nested class on
 * the mod bus registers renderers and a player layer.
 */
package dev.talmevia;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT)
public final class SakuyaClient {
    /**
     * Set when the local owner has already played the resume sound, so the server's end packet
     * does not play it a second time.
     */
    private static boolean predictedResume;
    private static long started;
    /**
     * System.nanoTime() of the last hitCount call, used for the HUD pop animation.
     */
    private static long lastHit;
    private static int hits;
    /**
     * Cached post chain held as Object; null means grayscale builds a new one on its next call.
     */
    private static Object post;
    private static Method process;
    private static Method resize;
    /**
     * Last size passed to resize; both are zeroed on rebuild so the first frame always resizes.
     */
    private static int width;
    private static int height;
    /**
     * Latched after a reflective or runtime error so grayscale stops retrying; cleared by a new
     * session or a change of effect name.
     */
    private static boolean failed;
    /**
     * Effect name the cached chain was built for; close does not reset it.
     */
    private static String postKind;

    public static void receive(TimeStopNetwork.State state) {
        // Only a non-null owner that differs from the current client owner counts as new; an end
        // packet (owner null) never does.
        boolean newSession = state.owner() != null && !state.owner().equals(TimeStopRuntime.clientOwner);
        TimeStopRuntime.clientCutscene = state.cutscene();
        boolean previouslyStarting = TimeStopRuntime.clientWarmup > 0;
        TimeStopRuntime.clientState(state.owner(), state.ticks(), state.warmup());
        TimeStopEscape.clientSession = state.session();
        if (newSession) {
            predictedResume = false;
            hits = 0;
            started = System.nanoTime() - (state.sound() ? 0L : 3600000000L);
            failed = false;
            Minecraft minecraft = Minecraft.m_91087_();
            // A session that arrives already past warmup is snapshotted here, because the tick's
            // decrement-to-zero path will never run for it.
            if (state.warmup() == 0 && minecraft.f_91073_ != null) TimeStopRuntime.snapshotClient(minecraft.f_91073_.m_104735_());
        }
        // The server ended the warmup while the client was still counting, so snapshot now rather
        // than waiting for the local countdown.
        if (previouslyStarting && state.owner() != null && state.warmup() == 0) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ != null) TimeStopRuntime.snapshotClient(minecraft.f_91073_.m_104735_());
        }
        // For example, the owner ends manually, manualEndSound plays resume and sets
        // predictedResume, then the server sends owner null with sound set. The condition is false
        // and no second sound plays.
        if (state.sound() && (state.owner() != null || !predictedResume)) playSound(state.owner() == null);
        // End of session: clear the prediction, release the post chain and hide the hit counter.
        if (state.owner() == null) {
            predictedResume = false;
            close();
            hits = 0;
        }
    }

    /**
     * Plays the resume sound early, once, when the local player's m_20148_ value matches
     * clientOwner.
     */
    public static void manualEndSound(Player local) {
        if (Objects.equals(TimeStopRuntime.clientOwner, local.m_20148_()) && !predictedResume) {
            predictedResume = true;
            playSound(true);
        }
    }

    private static void playSound(boolean resume) {
        SoundEvent sound = resume ? SakuyaContent.RESUME_SOUND.get() : SakuyaContent.STOP_SOUND.get();
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, 1.0F, resume ? 0.35F : 0.28F));
    }

    /**
     * Returns yaw, pitch and roll offsets, all zero outside the open range (0, 1). Strength rises
     * over the first fifth and fades over the last twelfth. At progress 0.1: rise 0.5, fade 1,
     * strength (0.2+0.08)*0.5 = 0.14. At 0.95: rise 1, fade 0.6, strength 0.96*0.6 = 0.576.
     */
    public static float[] startupShake(float progress) {
        if (progress <= 0.0F || progress >= 1.0F) return new float[3];
        // Time in seconds at 20 ticks per second, so the sine frequencies do not depend on
        // STARTUP_TICKS.
        var seconds = progress * TimeStopRuntime.STARTUP_TICKS / 20.0;
        var rise = Math.min(1.0F, progress * 5.0F);
        var strength = (0.20 + 0.80 * progress) * rise * Math.min(1.0F, (1.0F - progress) * 12.0F);
        float yaw = (float)(Math.sin(seconds * 43.0) * 0.9 * strength);
        float pitch = (float)((Math.sin(seconds * 51.0) + 0.30 * Math.sin(seconds * 83.0)) * 0.85 * strength);
        float roll = (float)(Math.sin(seconds * 37.0) * 0.65 * strength);
        return new float[]{yaw, pitch, roll};
    }

    @SubscribeEvent
    public static void cameraShake(ViewportEvent.ComputeCameraAngles event) {
        // Runs before the early return, so this shake applies even when no warmup is active.
        TimeShatterClient.shake(event);
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.m_91104_() || TimeStopRuntime.clientWarmup <= 0 || !TimeStopRuntime.clientActive()) return;
        // Interpolates inside the current tick. Warmup equal to STARTUP_TICKS with partial 0 gives
        // 0, and warmup 1 with partial 0.5 gives 1 - 0.5/STARTUP_TICKS.
        float progress = 1.0F - (TimeStopRuntime.clientWarmup - (float)event.getPartialTick()) / TimeStopRuntime.STARTUP_TICKS;
        float[] shake = startupShake(progress);
        event.setYaw(event.getYaw() + shake[0]);
        event.setPitch(event.getPitch() + shake[1]);
        event.setRoll(event.getRoll() + shake[2]);
    }

    /**
     * Called with the count to display; stamping the time restarts the pop.
     */
    public static void hitCount(int count) {
        hits = count;
        lastHit = System.nanoTime();
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        if (!TimeStopRuntime.clientStopped() || hits <= 0) return;
        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();
        String text = "Hit " + hits + "x";
        // Pop decays linearly from 1 to 0 over 220 ms after the last hit.
        float pop = Math.max(0.0F, 1.0F - (System.nanoTime() - lastHit) / 220_000_000.0F);
        // One fresh hit gives 1.2+0+0.18 = 1.38. Growth caps at 1.3, reached from 23 hits on
        // (22*0.06 = 1.32), so 30 hits after the pop gives 2.5.
        float scale = 1.2F + Math.min(1.3F, (hits - 1) * 0.06F) + pop * 0.18F;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_85837_(graphics.m_280182_() - 18, graphics.m_280206_() * 0.42, 0.0);
        pose.m_85841_(scale, scale, 1.0F);
        // The x offset is minus the font's measure of the text, so the text extends leftwards from
        // the anchor and scales about it.
        graphics.m_280488_(minecraft.f_91062_, text, -minecraft.f_91062_.m_92895_(text), 0, 0xFFF4E6BC);
        pose.m_85849_();
    }

    /**
     * Opens the color-mask frame that postWorld closes. While stopped, it reapplies freeze to
     * every listed entity each frame.
     */
    public static void beforeWorld() {
        PlayerColorMask.beginFrame();
        Minecraft minecraft = Minecraft.m_91087_();
        if (TimeStopRuntime.clientStopped() && minecraft.f_91073_ != null) {
            for (Entity entity : minecraft.f_91073_.m_104735_()) TimeStopRuntime.freeze(entity);
        }
    }

    public static int weatherTick(int tick) { return WeatherClock.ticks(tick); }

    public static float rainPartial(float partial) { return WeatherClock.partial(partial); }

    /**
     * Stop and slow both map partial through TimeStopRuntime.clientPartial; otherwise it passes
     * through unchanged.
     */
    public static float weatherPartial(float partial) {
        if (TimeStopRuntime.clientActive()) return TimeStopRuntime.clientPartial(partial);
        return SlowTimeRuntime.clientActive() ? TimeStopRuntime.clientPartial(partial) : partial;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            WeatherClock.reset();
        } else if (event.phase == TickEvent.Phase.START && !SpeedTimeRuntime.clientExtra && !minecraft.m_91104_()) {
            SkyClock.begin();
            // Rate selection: stopped gives 0; warmup gives slowRate, divided by the slow factor
            // if slow is active; slow alone gives 1/factor (factor 2 gives 0.5); a speed owner
            // gives the speed factor; otherwise 1.
            WeatherClock.tick(TimeStopRuntime.clientStopped() ? 0.0 : TimeStopRuntime.clientWarmup > 0
                ? TimeStopRuntime.slowRate(TimeStopRuntime.clientWarmup) * (SlowTimeRuntime.clientActive() ? 1.0 / SlowTimeRuntime.clientFactor : 1.0)
                : SlowTimeRuntime.clientActive() ? 1.0 / SlowTimeRuntime.clientFactor
                : SpeedTimeRuntime.clientOwner != null ? SpeedTimeRuntime.clientFactor : 1.0);
        }
        // Everything below, including the warmup countdown, is skipped while clientExtra is set.
        if (SpeedTimeRuntime.clientExtra) return;
        if (event.phase == TickEvent.Phase.START) {
            TimeStopRuntime.clientTickStart();
            return;
        }
        if (event.phase != TickEvent.Phase.END) return;
        // With no f_91073_, client state is cleared and the chain released, so a later world
        // starts clean.
        if (minecraft.f_91073_ == null) {
            TimeStopRuntime.clientState(null, 0);
            close();
            return;
        }
        if (!TimeStopRuntime.clientActive() || minecraft.m_91104_()) return;
        if (TimeStopRuntime.clientWarmup > 0) {
            // Pre-decrement, so the snapshot happens on exactly the tick the warmup hits zero;
            // returning keeps elapsed from advancing on that tick.
            if (--TimeStopRuntime.clientWarmup == 0) TimeStopRuntime.snapshotClient(minecraft.f_91073_.m_104735_());
            return;
        }
        // Saturates just below Integer.MAX_VALUE instead of overflowing.
        if (TimeStopRuntime.clientElapsed < 2_147_483_644) TimeStopRuntime.clientElapsed++;
        if (TimeStopRuntime.clientRemaining > 0) TimeStopRuntime.clientRemaining--;
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        // Runs on every movement-input update, so the override has to be reapplied each time; it
        // only applies while movementLocked reports the entity.
        if (TimeStopRuntime.movementLocked(event.getEntity())) {
            Input input = event.getInput();
            input.f_108566_ = 0.0F;
            input.f_108567_ = 0.0F;
            input.f_108572_ = false;
        }
    }

    /** Cancels attack, use and pick inputs, including the swing, while the local player is frozen or locked. */
    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        if (TimeStopRuntime.frozenPlayer(player) || RecallRuntime.locked(player)) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Priority: stasis with the grayscale setting, then recall, then time stop. The finally makes
     * finishFrame run even on the early returns.
     */
    public static void postWorld(float partial) {
        PlayerColorMask.endRecording();
        try {
            LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
            if (localPlayer != null && MobStasis.frozen(localPlayer) && SettingsClient.grayscale) {
                grayscale(1.0F, partial, "sakuya_time");
                return;
            }
            if (RecallClient.local()) {
                grayscale(RecallClient.progress(partial), partial, "recall_wormhole");
                return;
            }
            // With the grayscale setting off, the effect still shows during the warmup and stops
            // once time has stopped.
            if (!TimeStopRuntime.clientActive() || (!SettingsClient.grayscale && TimeStopRuntime.clientWarmup <= 0)) {
                if (postKind != null) close();
                return;
            }
            // The effect fades in over the warmup and is full once time has stopped.
            grayscale(TimeStopRuntime.clientStopped() ? 1.0F
                : Math.min(1.0F, Math.max(0.0F, 1.0F - (TimeStopRuntime.clientWarmup - partial) / TimeStopRuntime.STARTUP_TICKS)), partial, "sakuya_time");
        } finally {
            PlayerColorMask.finishFrame();
        }
    }

    /**
     * Applies the named post effect at strength amount, rebuilding the chain when the name
     * changes.
     */
    private static void grayscale(float amount, float partial, String effect) {
        if (!effect.equals(postKind)) {
            close();
            postKind = effect;
            failed = false;
        }
        if (failed) return;
        Minecraft minecraft = Minecraft.m_91087_();
        float[] clearColor = new float[4];
        // The clear and fog colors are saved because running the chain changes render state; the
        // finally restores them whether or not it succeeded.
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clearColor);
        float[] fogColor = RenderSystem.getShaderFogColor().clone();
        try {
            int screenWidth = minecraft.m_91268_().m_85441_();
            int screenHeight = minecraft.m_91268_().m_85442_();
            if (post == null) {
                // The chain is found by class name and its four-parameter constructor, with the
                // effect name picking the shader JSON.
                Class<?> type = Class.forName("net.minecraft.client.renderer.PostChain");
                for (Constructor<?> constructor : type.getConstructors()) {
                    if (constructor.getParameterCount() == 4) {
                        post = constructor.newInstance(minecraft.m_91097_(), minecraft.m_91098_(), minecraft.m_91385_(),
                            new ResourceLocation("sakuya", "shaders/post/" + effect + ".json"));
                        break;
                    }
                }
                for (Method method : type.getMethods()) {
                    // process is matched by either name; resize is any public void method taking
                    // (int, int), and the last match wins.
                    if (method.getName().equals("m_110023_") || method.getName().equals("process")) process = method;
                    if (Arrays.equals(method.getParameterTypes(), new Class<?>[]{int.class, int.class}) && method.getReturnType() == void.class) resize = method;
                }
                width = height = 0;
            }
            // Resizing only when the window size changes avoids rebuilding targets every frame.
            if (screenWidth != width || screenHeight != height) {
                resize.invoke(post, screenWidth, screenHeight);
                width = screenWidth;
                height = screenHeight;
            }
            // Uniforms are set every frame because amount changes. The walk goes from each List
            // field to PostPass entries, then their EffectInstance, its String-keyed Uniform
            // lookups, and finally the first void float setter.
            for (Field field : post.getClass().getDeclaredFields()) {
                if (!List.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                for (Object pass : (List<?>)field.get(post)) {
                    if (!pass.getClass().getName().equals("net.minecraft.client.renderer.PostPass")) continue;
                    for (Method method : pass.getClass().getMethods()) {
                        if (method.getParameterCount() != 0 || !method.getReturnType().getName().equals("net.minecraft.client.renderer.EffectInstance")) continue;
                        Object shader = method.invoke(pass);
                        for (Method shaderMethod : shader.getClass().getMethods()) {
                            if (!Arrays.equals(shaderMethod.getParameterTypes(), new Class<?>[]{String.class})
                                || !shaderMethod.getReturnType().getName().equals("com.mojang.blaze3d.shaders.Uniform")) continue;
                            for (String name : new String[]{"Amount", "Grayscale"}) {
                                Object uniform = shaderMethod.invoke(shader, name);
                                if (uniform == null) continue;
                                for (Method setter : uniform.getClass().getMethods()) {
                                    if (Arrays.equals(setter.getParameterTypes(), new Class<?>[]{float.class}) && setter.getReturnType() == void.class) {
                                        // Amount gets the fade value; Grayscale is 1 or 0
                                        // following the setting.
                                        setter.invoke(uniform, name.equals("Amount") ? amount : SettingsClient.grayscale ? 1.0F : 0.0F);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            process.invoke(post, partial);
            // Only the time-stop effect composites the recorded player color mask over the result.
            if (effect.equals("sakuya_time")) PlayerColorMask.composite((PostChain)post, screenWidth, screenHeight);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            failed = true;
            System.err.println("[TalmeVia] Sakuya screen effect failed: " + exception);
            close();
        } finally {
            minecraft.m_91385_().m_83947_(false);
            RenderSystem.clearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            RenderSystem.setShaderFogColor(fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * Releases the chain if it is AutoCloseable and swallows close errors; nulling it makes the
     * next grayscale call rebuild.
     */
    private static void close() {
        if (post instanceof AutoCloseable closeable) try { closeable.close(); } catch (Exception ignored) {}
        post = null;
    }

    /**
     * Registered on the mod bus, separate from the game-bus handlers above.
     */
    @Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Adds a StuckKnifeLayer to each player skin renderer, skipping skins with no
            // renderer.
            for (String skin : event.getSkins()) {
                @SuppressWarnings("unchecked")
                PlayerRenderer renderer = event.getSkin(skin);
                if (renderer != null) renderer.m_115326_(new StuckKnifeLayer(renderer));
            }
        }

        @SubscribeEvent
        public static void renderer(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(SakuyaContent.KNIFE_ENTITY.get(), KnifeRenderer::new);
            event.registerEntityRenderer(SakuyaContent.SAKUYA_ENTITY.get(), SakuyaRenderer::new);
        }
    }
}
