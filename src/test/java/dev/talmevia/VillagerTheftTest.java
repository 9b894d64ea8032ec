/*
 * Drives emerald theft from villagers end to end through a Host. Villagers are spawned into the
 * server level, and time is stopped by selecting power 0 on a held watch and waiting out
 * STARTUP_TICKS. Right clicks go through host.client with a hit result placed on the villager. The
 * tests check the emerald count and the red text display marker that appears on the tick after
 * time resumes and goes once VillagerTheft.update is given a time a second on. They also check the
 * refusal of saved markers on load and the limits on who can be robbed and how often.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Right-clicking a villager while time is stopped steals emeralds; a red "?" shows once time resumes. */
class VillagerTheftTest {
    /**
     * JUnit makes a fresh directory per test method, so each Host starts with an empty world.
     */
    @TempDir Path world;

    /**
     * Creates a villager in the m_129783_ level at (x, 0, 2) and adds it there, with x letting two
     * villagers stand apart.
     */
    static Villager villager(Host host, double x) {
        Villager villager = EntityType.VILLAGER.create(host.server.m_129783_());
        villager.m_6034_(x, 0, 2);
        host.server.m_129783_().m_7967_(villager);
        return villager;
    }

    /** The player chooses Time Stop on the watch (as the menu's request does), waits out the warmup, puts the watch away. */
    static void stopTime(Host host) {
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.WATCH.get()));
        WatchPowers.select(host.player, 0, 0);
        // One tick past STARTUP_TICKS puts the warmup behind, so serverStopped holds.
        host.tick(TimeStopRuntime.STARTUP_TICKS + 1);
        assertTrue(TimeStopRuntime.serverStopped());
        // The hand is emptied so that later right clicks are made without the watch.
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** The player aims at the villager and presses the right mouse button; true when the click was consumed. */
    static boolean rightClick(Host host, Villager villager) {
        // Cleared first so that the messages checked afterwards come from this click alone.
        host.player.messages.clear();
        // The hit result is stored in f_91077_ before mouseButton(1, 1), so the click resolves
        // against this villager.
        host.client.f_91077_ = new EntityHitResult(villager, villager.m_20182_());
        return host.client.mouseButton(1, 1);
    }

    static List<Display.TextDisplay> markers(Host host) {
        return host.server.m_129783_().entities().stream().filter(Display.TextDisplay.class::isInstance).map(Display.TextDisplay.class::cast).toList();
    }

    @Test
    void stealingDuringATimeStopAndTheMarkAfter() {
        try (Host host = new Host(world)) {
            Villager villager = villager(host, 0);
            stopTime(host);
            assertTrue(rightClick(host, villager));
            int emeralds = host.player.inventory.count(Items.f_42616_);
            // The amount taken varies, so only the range 1 to 5 is checked.
            assertTrue(emeralds >= 1 && emeralds <= 5, "emeralds: " + emeralds);
            host.tick(1);
            assertTrue(markers(host).isEmpty()); // not while time is stopped

            host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.WATCH.get()));
            WatchPowers.select(host.player, 0, 0); // time resumes
            // The marker appears on the first tick after time resumes.
            host.tick(1);
            Display.TextDisplay marker = markers(host).get(0);
            assertEquals("{\"text\":\"?\",\"color\":\"red\",\"bold\":true}", marker.text);
            // Expected height: 0.35 above the villager's m_20186_ plus m_20206_.
            assertEquals(villager.m_20186_() + villager.m_20206_() + .35, marker.m_20186_(), 1e-9);
            // update takes the nanoTime to judge by, so passing one 1 s + 1 ns ahead expires the
            // marker without waiting.
            VillagerTheft.update(System.nanoTime() + 1_000_000_001L); // a second later
            assertFalse(marker.m_6084_());
        }
    }

    @Test
    void strayMarkersAreNotLoadedFromDisk() {
        try (Host host = new Host(world)) {
            Display.TextDisplay stray = EntityType.f_268607_.create(host.server.m_129783_());
            // The MARKER tag in persistent data is what marks this display as a theft marker.
            stray.getPersistentData().m_128405_(VillagerTheft.MARKER, 1);
            // the host loading a chunk saved with the marker in it
            assertTrue(MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(stray, host.server.m_129783_(), true)));
        }
    }

    @Test
    void whoCanBeRobbedAndTheHourLongCooldown() {
        try (Host host = new Host(world)) {
            Villager villager = villager(host, 0), baby = villager(host, 1);
            baby.baby = true;
            // With time running, the click is not consumed.
            assertFalse(rightClick(host, villager)); // time runs: an ordinary click
            stopTime(host);
            // A baby villager can't be robbed: the click passes and no emeralds are given.
            assertFalse(rightClick(host, baby));
            assertEquals(0, host.player.inventory.count(Items.f_42616_));

            // Spectators can't rob either, and the flag is reset at once.
            host.player.spectator = true;
            assertFalse(rightClick(host, villager));
            host.player.spectator = false;

            // The first rob succeeds. The next one within the cooldown is consumed, but it only
            // says they have nothing and adds no emeralds.
            rightClick(host, villager);
            int emeralds = host.player.inventory.count(Items.f_42616_);
            assertTrue(rightClick(host, villager));
            assertEquals(List.of("They have nothing..."), host.player.messages.stream().map(Component::getString).toList());
            assertEquals(emeralds, host.player.inventory.count(Items.f_42616_));

            // An hour later, with no room in the inventory: the emeralds drop
            host.player.inventory.items.replaceAll(slot -> new ItemStack(SakuyaContent.KNIFE.get(), 64));
            // rob takes a wall-clock time in milliseconds. Now + COOLDOWN is past the cooldown
            // from the earlier theft, so the rob succeeds.
            assertTrue(VillagerTheft.rob(villager, host.player, System.currentTimeMillis() + VillagerTheft.COOLDOWN));
            assertEquals(0, host.player.inventory.count(Items.f_42616_));
            // With no room, the stolen emeralds are dropped as an item entity.
            assertTrue(host.server.m_129783_().entities().stream()
                    .anyMatch(e -> e instanceof ItemEntity item && item.stack.m_41720_() == Items.f_42616_));
        }
    }
}
