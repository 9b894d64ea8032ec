/*
 * Tracks knife entities on levels whose f_46443_ is false and, at the end of each server tick,
 * discards owned grounded knives beyond 30. loaded holds each knife present; ground holds, in
 * insertion order, those that are sakuyaOwned and grounded, so its first element was added
 * earliest. Dead or lifted knives are pruned before new ones are added, so a knife that lands
 * again goes to the back.
 */
package dev.talmevia;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Caps grounded Sakuya knives at 30, removing the oldest first. */
@Mod.EventBusSubscriber(modid = "sakuya")
public final class KnifeCleanup {
    private static final Set<KnifeEntity> loaded = new LinkedHashSet<>();
    private static final Set<KnifeEntity> ground = new LinkedHashSet<>();

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof KnifeEntity knife) loaded.add(knife);
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof KnifeEntity knife) {
            loaded.remove(knife);
            ground.remove(knife);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        loaded.removeIf(knife -> !knife.m_6084_());
        ground.removeIf(knife -> !knife.m_6084_() || !knife.grounded());
        for (KnifeEntity knife : loaded) if (knife.sakuyaOwned() && knife.grounded()) ground.add(knife);
        // e.g. with 33 knives in ground, the first three added are discarded and dropped from both
        // sets.
        while (ground.size() > 30) {
            KnifeEntity oldest = ground.iterator().next();
            ground.remove(oldest);
            loaded.remove(oldest);
            oldest.m_146870_();
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Clearing on server stop keeps entity references from carrying into the next server.
        loaded.clear();
        ground.clear();
    }
}
