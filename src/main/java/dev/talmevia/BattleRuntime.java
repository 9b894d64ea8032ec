/*
 * Keeps a server-side record of which players have battle state switched on. `sync` compares the
 * desired set with the stored UUIDs for every online player and calls `TimeStopNetwork.battle`
 * only when a player's state flips. Logout and server stop drop entries, so a player who rejoins
 * and is still in the set is sent the state again.
 */
package dev.talmevia;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class BattleRuntime {
    private static final Set<UUID> playing = new HashSet<>();

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        playing.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        playing.clear();
    }

    public static void sync(MinecraftServer server, Set<ServerPlayer> next) {
        // Offline players are not visited here; only `logout` or `stop` removes their entries.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            boolean value = next.contains(player);
            if (value != playing.contains(player.m_20148_())) {
                if (value) {
                    playing.add(player.m_20148_());
                } else {
                    playing.remove(player.m_20148_());
                }
                TimeStopNetwork.battle(player, value);
            }
        }
    }
}
