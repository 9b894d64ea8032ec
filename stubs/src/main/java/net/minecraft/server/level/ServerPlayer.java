// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A logged-in player on the server; permission level 4 (the owner of the world) unless the host lowers it. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) { super(level, uuid, name); this.server = server; }

    public CommandSourceStack m_20203_() { return new CommandSourceStack(server, (ServerLevel) m_9236_(), m_20182_(), permissionLevel, this, getScoreboardName()); }
}
