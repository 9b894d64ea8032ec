/*
 * Lets a player rob a villager by interacting with it while the TimeStopRuntime check on the
 * player's level holds, and then shows a short-lived floating marker above the robbed villager. A
 * successful rob writes a cooldown time and a pending flag into the villager's persistent data and
 * queues the villager in `pending`. The server tick handler `update` later turns each queued
 * villager into a `Reaction` marker and moves the markers along until they expire. The join, leave
 * and shutdown handlers keep the two static collections in step with loaded entities and remove
 * stale markers.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class VillagerTheft {
    /**
     * Persistent-data key holding the wall-clock millisecond time before which this villager
     * cannot be robbed again.
     */
    static final String NEXT = "SakuyaTheftNextMillis";
    /**
     * Set to 1 by `rob` and back to 0 when the marker is spawned, so a villager saved before its
     * marker appeared is queued again by `joined`.
     */
    static final String PENDING = "SakuyaTheftPending";
    static final String MARKER = "SakuyaTheftMarker";
    /**
     * One hour in milliseconds: a rob at time t blocks further robs until t + 3,600,000.
     */
    static final long COOLDOWN = 3_600_000L;
    /**
     * Keyed by UUID, so robbing a queued villager twice still queues it once; insertion order
     * decides the order in which markers spawn.
     */
    private static final Map<UUID, Villager> pending = new LinkedHashMap<>();
    private static final List<Reaction> reactions = new ArrayList<>();
    /**
     * `expires` is a `System.nanoTime` value, not wall-clock milliseconds like `NEXT`.
     */
    private record Reaction(Villager villager, Display.TextDisplay marker, long expires) {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void interactAt(PlayerInteractEvent.EntityInteractSpecific event) { interact(event, event.getTarget()); }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) { interact(event, event.getTarget()); }

    /**
     * Both interaction events route here; cancelling with SUCCESS for either hand keeps the
     * villager's normal interaction from running, but only the server-side main-hand event
     * performs the rob.
     */
    private static void interact(PlayerInteractEvent event, Entity target) {
        Player player = event.getEntity();
        if (!(target instanceof Villager villager) || villager.m_6162_() || !villager.m_6084_()
                || !TimeStopRuntime.stopped(player.m_9236_()) || player.m_5833_()) return;
        if (TimeStopRuntime.movementLocked(player)) return;
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        if (!player.m_9236_().f_46443_ && event.getHand() == InteractionHand.MAIN_HAND)
            rob(villager, player, System.currentTimeMillis());
    }

    /**
     * Returns true only when loot was handed out; a failed cooldown check shows "They have
     * nothing..." to the player and changes nothing.
     */
    static boolean rob(Villager villager, Player player, long time) {
        if (villager.m_6162_()) return false;
        CompoundTag data = villager.getPersistentData();
        if (time < data.m_128454_(NEXT)) {
            player.m_5661_(Component.m_237113_("They have nothing..."), true);
            return false;
        }
        // The cooldown and pending flag are written before the loot is given, so the marker is
        // queued even if the loot cannot all fit.
        data.m_128356_(NEXT, time + COOLDOWN);
        data.m_128405_(PENDING, 1);
        pending.put(villager.m_20148_(), villager);
        // `nextInt(1, 6)` excludes 6, so the stack holds 1 to 5 items.
        ItemStack loot = new ItemStack(Items.f_42616_, ThreadLocalRandom.current().nextInt(1, 6));
        int count = loot.m_41613_();
        player.m_36356_(loot);
        // The stack count shrinks only when some items went into the inventory, so the pickup
        // sound plays only when something was actually taken in.
        if (loot.m_41613_() < count) player.m_6330_(SoundEvents.f_12019_, SoundSource.PLAYERS, 0.2F, 1F);
        // Whatever the inventory could not hold is dropped instead.
        if (!loot.m_41619_()) player.m_36176_(loot, false);
        return true;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) update(System.nanoTime());
    }

    /**
     * First moves or removes the existing markers, then spawns markers for queued villagers; `now`
     * is in nanoseconds.
     */
    static void update(long now) {
        Iterator<Reaction> iterator = reactions.iterator();
        while (iterator.hasNext()) {
            Reaction reaction = iterator.next();
            // A marker is discarded once it expires, once either entity fails the m_6084_ check,
            // or once the two entities are in different levels.
            if (now >= reaction.expires || !reaction.villager.m_6084_() || !reaction.marker.m_6084_()
                    || reaction.villager.m_9236_() != reaction.marker.m_9236_()) {
                reaction.marker.m_146870_(); iterator.remove();
            } else position(reaction.marker, reaction.villager);
        }
        // While this check holds, queued villagers stay in `pending` and keep their flag, so their
        // markers spawn on a later tick.
        if (TimeStopRuntime.serverStopped()) return;
        Iterator<Villager> waiting = pending.values().iterator();
        while (waiting.hasNext()) {
            // The villager leaves the queue even when it is skipped by the next check, in which
            // case its PENDING flag stays at 1.
            Villager villager = waiting.next(); waiting.remove();
            if (!villager.m_6084_()) continue;
            villager.getPersistentData().m_128405_(PENDING, 0);
            Display.TextDisplay marker = new Display.TextDisplay(EntityType.f_268607_, villager.m_9236_());
            marker.m_20258_(markerData());
            // Tags the marker so `joined` can cancel it if it is ever loaded back from disk.
            marker.getPersistentData().m_128405_(MARKER, 1);
            position(marker, villager);
            // The marker is tracked only if the level accepted it; it lives for 1,000,000,000 ns,
            // i.e. one second.
            if (villager.m_9236_().m_7967_(marker)) reactions.add(new Reaction(villager, marker, now + 1_000_000_000L));
        }
    }

    /**
     * Parses the SNBT for the marker: a bold red "?" at scale 2, billboarded toward the viewer,
     * without gravity and invulnerable. A parse failure becomes an IllegalStateException.
     */
    static CompoundTag markerData() {
        try {
            return TagParser.m_129359_("{text:'{\"text\":\"?\",\"color\":\"red\",\"bold\":true}',background:0,default_background:0b,"
                    + "text_opacity:-1b,shadow:0b,billboard:'center',NoGravity:1b,Invulnerable:1b,"
                    + "transformation:{scale:[2f,2f,2f],translation:[0f,0f,0f],left_rotation:[0f,0f,0f,1f],"
                    + "right_rotation:[0f,0f,0f,1f]}}");
        } catch (Exception error) {
            throw new IllegalStateException("Invalid villager reaction display data", error);
        }
    }

    /**
     * Places the entity 0.35 above the top of the villager's bounding box; a villager at y 64 with
     * height 1.95 gives y 66.3.
     */
    private static void position(Entity entity, Villager villager) {
        entity.m_6034_(villager.m_20185_(), villager.m_20186_() + villager.m_20206_() + .35D, villager.m_20189_());
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Entity entity = event.getEntity();
        // Markers reloaded from a save are cancelled, so they never reappear without a `Reaction`
        // to remove them.
        if (event.loadedFromDisk() && (entity instanceof ArmorStand || entity instanceof Display.TextDisplay)
                && entity.getPersistentData().m_128451_(MARKER) == 1) { event.setCanceled(true); return; }
        if (entity instanceof Villager villager && villager.getPersistentData().m_128451_(PENDING) == 1)
            pending.put(villager.m_20148_(), villager);
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        // Two-argument `remove` drops the entry only if it maps to this exact instance, so a newer
        // entity with the same UUID stays queued.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof Villager villager) pending.remove(villager.m_20148_(), villager);
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // Both collections are static and outlive a server, so they are emptied here to avoid
        // holding entities from a stopped world.
        for (Reaction reaction : reactions) reaction.marker.m_146870_();
        reactions.clear(); pending.clear();
    }
}
