// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar and the players it is shown to (no packets: the host asks {@link #shownTo}). */
public class ServerBossEvent extends BossEvent {
    private static final Set<ServerBossEvent> SHOWN = new LinkedHashSet<>();
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name, color, overlay); }

    public void m_6543_(ServerPlayer player) { players.add(player); SHOWN.add(this); }
    public void m_6539_(ServerPlayer player) { players.remove(player); if (players.isEmpty()) SHOWN.remove(this); }
    public void m_7706_() { players.clear(); SHOWN.remove(this); }
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }

    /** The boss bars a player currently sees. */
    public static List<ServerBossEvent> shownTo(ServerPlayer player) {
        List<ServerBossEvent> out = new ArrayList<>();
        for (ServerBossEvent bar : SHOWN) if (bar.players.contains(player)) out.add(bar);
        return out;
    }
}
