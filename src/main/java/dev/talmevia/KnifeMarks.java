/*
 * Keeps up to eight knife impact marks per player, keyed by UUID, in one map for the server and
 * one for the client. On the server, hit turns a knife's motion into a body-relative Hit, adds it
 * to the player's list, stores the list with a sixty-second expiry and sends the whole list
 * through TimeStopNetwork. clearPlayer drops a player's list and sends an empty one, and the
 * death, respawn and logout handlers call it. On the client, receive stores or drops the sent
 * list, and marks returns it only while the player is alive and the entry has not expired.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class KnifeMarks {

    private static final Map<UUID, Marks> server = new HashMap<>();
    private static final Map<UUID, Marks> client = new HashMap<>();

    /**
     * Sixty seconds in nanoseconds, compared against System.nanoTime values.
     */
    private static final long LIFETIME = 60_000_000_000L;

    public static Hit impact(Player player, KnifeEntity knife, Vec3 motion) {
        // Express the knife's motion relative to the player's body rotation
        double rad = Math.toRadians(player.f_20883_);
        // Turns the horizontal motion by the body yaw, so right and back stay the same however the
        // player is facing.
        double right = Math.cos(rad) * motion.f_82479_ + Math.sin(rad) * motion.f_82481_;
        double back = Math.sin(rad) * motion.f_82479_ - Math.cos(rad) * motion.f_82481_;
        double down = -motion.f_82480_;
        // The 1.0e-3 floor keeps a zero motion from dividing by zero; the components then stay
        // near zero instead of becoming NaN.
        double length = Math.max(1.0e-3D, Math.sqrt(right * right + down * down + back * back));
        right /= length;
        down /= length;
        back /= length;
        // The offsets sit 0.28 against the direction of travel, and y is 1.5 minus the knife's
        // height above the player's feet, clamped to 0.05..0.65. For example, a knife 1.2 above
        // the feet gives 0.3, and one at the feet gives 0.65. Yaw is atan2(right, back) and pitch
        // is -asin(down), both in radians.
        return new Hit((float) (-right * 0.28D), (float) Math.max(0.05D, Math.min(0.65D, 1.5D - (knife.m_20186_() - player.m_20186_()))), (float) (-back * 0.28D), (float) Math.atan2(right, back), (float) -Math.asin(down), knife.color);
    }

    public static void hit(Player player, KnifeEntity knife, Vec3 motion) {
        // A dead player gets no new mark, and any marks left over are cleared and sent out as
        // empty.
        if (!player.m_6084_()) {
            clearPlayer(player);
            return;
        }
        long now = System.nanoTime();
        // Expired entries for all players are pruned here, on every hit, since the server map has
        // no other timer.
        server.entrySet().removeIf(entry -> entry.getValue().expiry < now);
        var result = new ArrayList<>(server.get(player.m_20148_()) == null ? List.<Hit>of() : server.get(player.m_20148_()).hits);
        // Drops the oldest mark, so the list never holds more than eight.
        if (result.size() >= 8) result.remove(0);
        result.add(impact(player, knife, motion));
        // The same unmodifiable list is stored and sent, so later hits copy it rather than change
        // it.
        var hits = List.copyOf(result);
        server.put(player.m_20148_(), new Marks(hits, now + LIFETIME));
        TimeStopNetwork.knifeMarks(player.m_20148_(), hits);
    }

    public static void clearPlayer(Player player) {
        server.remove(player.m_20148_());
        // The empty list is only sent when the level's f_46443_ flag is false.
        if (!player.m_9236_().f_46443_) TimeStopNetwork.knifeMarks(player.m_20148_(), List.of());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void died(LivingDeathEvent event) {
        // LOWEST priority lets every other handler act on the death first.
        if (event.getEntity() instanceof Player player && !player.m_9236_().f_46443_) clearPlayer(player);
    }

    @SubscribeEvent
    public static void respawned(PlayerEvent.PlayerRespawnEvent event) { clearPlayer(event.getEntity()); }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) { clearPlayer(event.getEntity()); }

    public static void clearClient() { client.clear(); }

    public static void clear() { server.clear(); clearClient(); }

    public static void receive(UUID uuid, List<Hit> hits) {
        // An empty list is how clearPlayer tells the client to drop its marks. Non-empty lists are
        // cut to eight and given a fresh client-side expiry.
        if (hits.isEmpty()) client.remove(uuid);
        else client.put(uuid, new Marks(List.copyOf(hits.subList(0, Math.min(8, hits.size()))), System.nanoTime() + LIFETIME));
    }

    public static List<Hit> marks(Player player) {
        UUID id = player.m_20148_();
        var marks = client.get(id);
        // Dead players and expired entries are removed here, when they are read.
        if (!player.m_6084_() || marks == null || System.nanoTime() >= marks.expiry) {
            client.remove(id);
            return List.of();
        }
        return marks.hits;
    }

    public static int count(Player player) { return marks(player).size(); }

    /**
     * Offsets are relative to the player's body yaw, with yaw and pitch in radians and color taken
     * from the knife.
     */
    public record Hit(float x, float y, float z, float yaw, float pitch, int color) {
    }

    private record Marks(List<Hit> hits, long expiry) {
    }
}
