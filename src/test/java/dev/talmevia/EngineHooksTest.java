/*
 * Calls the mod's hook methods directly, as the game's mixins would, in a host where the player
 * holds the watch, cooldowns are off, an item drifts along +x and a record plays. Powers are
 * switched with the same network request the watch menu sends, after setting the client's factor
 * and instant flag; calling it again with the same mode ends the power, so each test toggles the
 * power off before the host closes. The tests then read hook return values, sound channel state,
 * GL stencil state, post-chain uniforms and generated textures to check time stop, slowdown,
 * speed-up, greyscale, mob stasis, death messages and peaceful damage.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;

/** The hooks the engine calls through the real mod's mixins, called here as the engine would. */
class EngineHooksTest {
    @TempDir Path world;
    /**
     * Kept in a field so that disc and weather can reach the host the current test opened.
     */
    private Host host;
    /**
     * Moves at 0.5 along x, which the time-stop test expects back once time resumes.
     */
    private ItemEntity item;
    /**
     * The record started in start, whose channel disc reads.
     */
    private SoundInstance record;

    /** The player holds the watch (cooldowns off); an item moves; a record plays. */
    private Host start() {
        host = new Host(world);
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.WATCH.get()));
        // With cooldowns off, a power can be ended and started again at once without waiting on a
        // recharge.
        host.command("/sakuya cooldowns off");
        item = new ItemEntity(host.server.m_129783_(), 0, 70, 0, ItemStack.f_41583_);
        // The velocity set here is the one checked after a stop ends.
        item.m_20256_(new Vec3(0.5, 0, 0));
        host.server.m_129783_().m_7967_(item);
        record = new SimpleSoundInstance(SakuyaContent.DISC_SOUND.get().m_11660_(), SoundSource.RECORDS, 1, 1,
                RandomSource.m_216327_(), false, SoundInstance.Attenuation.LINEAR, false);
        // Played through the client's sound manager, so the record gets a channel in its playing
        // map.
        host.client.m_91106_().m_120367_(record);
        return host;
    }

    /** The watch menu's request: 0 stop, 1 slow, 2 speed; again ends it. */
    private static void power(int mode, int factor) {
        // The request reads these client settings, so they are set before it is sent; instant is
        // always on here.
        SettingsClient.factor = factor;
        SettingsClient.instant = true;
        TimeStopNetwork.select(mode, 0);
    }

    private com.mojang.blaze3d.audio.Channel disc() {
        // One run of the jukebox hook brings the record's channel up to date before its pause
        // state and pitch are read.
        JukeboxTime.tick(host.client.m_91106_().playing, false);
        return host.client.m_91106_().playing.get(record).channel;
    }

    /** Weather ticks the client's clock counts over n ticks. */
    private int weather(int ticks) {
        // Setting the partial to 1 before each read makes both readings comparable, so their
        // difference counts only the weather ticks the host's ticks added.
        SakuyaClient.rainPartial(1);
        int before = SakuyaClient.weatherTick(0);
        host.tick(ticks);
        SakuyaClient.rainPartial(1);
        return SakuyaClient.weatherTick(0) - before;
    }

    @Test
    void stopPinsEntitiesPausesRecordsAndHardensFluids() {
        try (Host host = start()) {
            var level = host.server.m_129783_();
            BlockPos pos = new BlockPos(3, 64, 3);
            level.setBlock(pos, Blocks.WATER.m_49966_());
            var water = level.m_8055_(pos);
            var seen = new ItemEntity(host.client.f_91073_, 0, 70, 0, ItemStack.f_41583_);
            // With watch SFX at 50%, the time-stop sound's channel volume is checked below.
            SettingsClient.watchSfxVolume = 50;
            power(0, 4);
            // The item is moved to x 9, but freeze puts it back at x 0, where it was when time
            // stopped, and reports it as frozen.
            item.m_6034_(9, 70, 0);
            assertTrue(TimeStopRuntime.freeze(item));
            assertEquals(new Vec3(0, 70, 0), item.m_20182_());
            // The player who stopped time is never frozen.
            assertFalse(TimeStopRuntime.freeze(host.player));
            assertTrue(TimeStopRuntime.tickPaused(level) && TimeStopRuntime.protectLava(item));
            // On the client, other entities are drawn with partial 1 while the player's own entity
            // keeps its real .3.
            assertEquals(1F, TimeStopRuntime.entityPartial(seen, .3F));
            assertEquals(.3F, TimeStopRuntime.entityPartial(host.client.f_91074_, .3F));
            assertEquals(1F, TimeStopRuntime.frozenEntityPartial(item, .3F));
            // Weather stands still: its partial is 0, and three ticks add no weather ticks.
            assertEquals(0F, SakuyaClient.weatherPartial(.3F));
            assertEquals(0, weather(3));
            assertTrue(TimeStopRuntime.solidFluid(water, level));
            assertFalse(TimeStopRuntime.solidFluid(Blocks.AIR.m_49966_(), level));
            // Frozen water acts as a solid whose shape tops out at 8/9 of the block here; air is
            // not affected.
            assertEquals(8 / 9F, TimeStopRuntime.fluidShape(water, level, pos).m_83215_().f_82292_, 1e-6);
            assertTrue(disc().paused);
            var sounds = host.client.m_91106_();
            WatchAudio.tick(sounds.playing, false);
            // After the audio hook runs, the channel of the first time-stop sound is at .14 with
            // watch SFX at 50%.
            assertEquals(.14F, sounds.playing.get(sounds.played("sakuya:sakuya_time_stop").get(0)).channel.volume, 1e-6);

            // A second request with the same mode ends the stop: the item is free and gets back
            // its velocity, the water is fluid again and the record plays at normal pitch.
            power(0, 4);
            assertFalse(TimeStopRuntime.freeze(item) || TimeStopRuntime.solidFluid(water, level) || disc().paused);
            assertEquals(new Vec3(0.5, 0, 0), item.m_20184_());
            assertEquals(1F, disc().pitch);
        }
    }

    @Test
    void greyscalePostEffectKeepsTheStopperInColourAndFailsCleanly() {
        try (Host host = start()) {
            SettingsClient.grayscale = true;
            power(0, 4);
            // The chains built so far are counted so the one this frame makes can be found by its
            // index.
            int made = PostChain.made.size();
            SakuyaClient.beforeWorld();
            // The greyscale stop turns on the stencil buffer and the stencil test before the world
            // is drawn.
            assertTrue(host.client.m_91385_().stencil && GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
            // The stopper's entity is drawn with a non-zero stencil reference, which marks its
            // pixels to stay in colour.
            PlayerColorMask.beginEntity(host.client.f_91074_, null);
            PlayerColorMask.beginGeometry();
            assertNotEquals(0, GL11.glGetInteger(GL11.GL_STENCIL_REF));
            PlayerColorMask.endGeometry();
            PlayerColorMask.endEntity(null);
            // The post pass runs with Amount and Grayscale at 1, blits once through sakuya_swap,
            // then leaves the stencil at GL_ALWAYS and disabled.
            SakuyaClient.postWorld(.5F);
            PostChain chain = PostChain.made.get(made);
            var shader = chain.passes().get(0).m_110074_();
            assertEquals(1F, shader.m_108952_("Amount").values[0]);
            assertEquals(1F, shader.m_108952_("Grayscale").values[0]);
            assertEquals(1, chain.m_110036_("sakuya_swap").blits);
            assertEquals(GL11.GL_ALWAYS, GL11.glGetInteger(GL11.GL_STENCIL_FUNC));
            assertFalse(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
            // The first stop is ended before the failure case starts.
            power(0, 4);

            // The effect JSON is now reported as missing, so the next stop can't build its chain.
            host.client.m_91098_().missing.add(TalmeVia.id("shaders/post/sakuya_time.json"));
            power(0, 4);
            for (int frame = 0; frame < 2; frame++) {
                SakuyaClient.beforeWorld();
                SakuyaClient.postWorld(.5F);
            }
            // Two frames with the missing effect build no new chain, and the stencil test is left
            // disabled.
            assertEquals(made + 1, PostChain.made.size());
            assertFalse(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
            power(0, 4);
        }
    }

    @Test
    void slowDownStepsEveryFactorthTick() {
        try (Host host = start()) {
            var knife = new KnifeEntity(SakuyaContent.KNIFE_ENTITY.get(), host.client.f_91073_);
            // Slowdown at factor 2: the world moves on every second tick.
            power(1, 2);
            int weather = 0;
            List<Object> seen = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                weather += weather(1);
                // Over four ticks, the item is frozen on the first and third ticks, and the
                // knife's partial .5 is drawn as .75 and then .25 within each two-tick step; hit
                // particles are skipped only on the ticks where the world moves.
                seen.addAll(List.of(TimeStopRuntime.freeze(item), TimeStopRuntime.entityPartial(knife, .5F), BlockBreakTime.skipHitParticle()));
                assertFalse(TimeStopRuntime.freeze(host.player));
                assertEquals(.5F, TimeStopRuntime.entityPartial(host.client.f_91074_, .5F));
            }
            assertEquals(List.of(true, .75F, false, false, .25F, true, true, .75F, false, false, .25F, true), seen);
            // Weather advances only on moving ticks: 2 over 4.
            assertEquals(2, weather);
            UUID other = new UUID(0, 1); // the owner breaks blocks at full speed, everyone else slowed, on both sides
            // At factor 2, the owner's break speed .2 stays .2 on both sides, while anyone else
            // gets .1.
            assertEquals(List.of(.2F, .2F, .1F, .1F), List.of(BlockBreakTime.scale(.2F), BlockBreakTime.serverScale(.2F, host.player.m_20148_()),
                    BlockBreakTime.clientScale(.2F, other), BlockBreakTime.serverScale(.2F, other)));
            // The record plays at pitch 1/2, matching the factor.
            assertEquals(.5F, disc().pitch);

            // the camera shifts so a knife that jumped 2 blocks in a slowed step is drawn where it was
            assertEquals(10, SlowProjectileVisuals.camera(knife, 10, 1, 0));
            knife.m_6034_(2, 0, 0);
            // After the knife moves to x 2, the value returned for a camera at 10 comes out near
            // 12.
            assertEquals(12, SlowProjectileVisuals.camera(knife, 10, 1, 0), .05);
            power(1, 2);
        }
    }

    @Test
    void speedUpRunsExtraPassesAndSmoothsTheSky() {
        try (Host host = start()) {
            power(2, 3);
            // At factor 3, both the server and the client run three passes per tick.
            assertEquals(3, SpeedTimeRuntime.serverPasses());
            assertEquals(3, WatchClient.clientPasses());
            // Pass 1 is one of the extra passes, in which the owner is frozen and their input is
            // skipped; in pass 0 the owner acts normally.
            SpeedTimeRuntime.serverPass(1);
            SpeedTimeRuntime.clientPass(1);
            assertTrue(TimeStopRuntime.freeze(host.player) && WatchClient.skipOwnerInput());
            SpeedTimeRuntime.serverPass(0);
            SpeedTimeRuntime.clientPass(0);
            assertFalse(TimeStopRuntime.freeze(host.player) || WatchClient.skipOwnerInput());
            // Speed-up multiplies break speed (.1 becomes .3), pitch and weather by 3, so two
            // ticks add six weather ticks.
            assertEquals(.3F, BlockBreakTime.scale(.1F), 1e-6);
            assertEquals(3F, disc().pitch);
            assertEquals(6, weather(2));

            var sky = host.client.f_91073_;
            float before = sky.m_46942_(0);
            host.tick(1);
            // The day time jumps by three after one tick, as three passes would; SkyClock blends
            // the old and new angle by the partial .5 for the client level, and any other object
            // gets the angle back unchanged.
            sky.dayTime += 3;
            float after = sky.m_46942_(.5F);
            assertEquals(before + (after - before) * .5F, SkyClock.angle(after, sky, .5F), 1e-6);
            assertEquals(after, SkyClock.angle(after, new Object(), .5F));
            power(2, 3);
            // Once speed-up ends, the server runs a single pass again.
            assertEquals(1, SpeedTimeRuntime.serverPasses());
        }
    }

    @Test
    void stasisTexturesDeathMessagesAndPeacefulDamage() {
        try (Host host = start()) {
            var type = SakuyaContent.SAKUYA_ENTITY.get();
            var sakuya = new SakuyaEntity(type, host.client.f_91073_);
            ResourceLocation skin = ((SakuyaRenderer) host.client.renderers.get(type)).m_5478_(sakuya);
            // Without stasis, the texture comes back as the same instance.
            assertSame(skin, MobStasisClient.texture(skin, sakuya));
            MobStasis.receive(sakuya.m_20148_(), true);
            // After stasis is received for this entity, it is drawn with a generated grey copy of
            // its skin.
            ResourceLocation grey = MobStasisClient.texture(skin, sakuya);
            // the skin's (0x40, 0x59, 0x99) as its luminance, ABGR
            assertEquals(0xFF585858, ((DynamicTexture) host.client.m_91097_().textures.get(grey)).pixels.m_84985_(5, 5));
            var absent = new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");
            // A texture with no image loaded here is returned as the same instance, even in
            // stasis.
            assertSame(absent, MobStasisClient.texture(absent, sakuya));

            // A death message naming the mod's entity is replaced with one of the CHAT_DEATH
            // quotes, with [Player] filled in; any other message is returned as the same instance.
            String line = SakuyaDialogue.replaceDeathMessage(Component.m_237113_("Alex was shot by Sakuya Izayoi")).getString();
            assertTrue(Arrays.stream(SakuyaDialogue.CHAT_DEATH).anyMatch(quote -> quote.replace("[Player]", "Alex").equals(line)), line);
            Component other = Component.m_237113_("Alex was shot by Skeleton");
            assertSame(other, SakuyaDialogue.replaceDeathMessage(other));

            var level = host.server.m_129783_();
            var bySakuya = host.player.m_269291_().mobAttack(new SakuyaEntity(type, level));
            // Damage from the mod's entity gets through only on peaceful difficulty; player
            // attacks never count.
            assertFalse(SakuyaWorldRules.peacefulDamage(bySakuya));
            level.difficulty = Difficulty.PEACEFUL;
            assertTrue(SakuyaWorldRules.peacefulDamage(bySakuya));
            assertFalse(SakuyaWorldRules.peacefulDamage(host.player.m_269291_().playerAttack(host.player)));
        }
    }
}
