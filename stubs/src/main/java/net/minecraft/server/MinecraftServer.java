// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** An in-process server: one overworld in a world folder, players, commands, ticks. */
public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private ServerLevel overworld;
    private int tickCount;

    public MinecraftServer(Path worldFolder) { this.worldFolder = worldFolder; }

    public Path getWorldFolder() { return worldFolder; }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }
    public PlayerList m_6846_() { return playerList; }
    public ServerLevel m_129783_() { return overworld; }
    public Iterable<ServerLevel> m_129785_() { return overworld == null ? List.of() : List.of(overworld); }

    /** Registers commands, becomes the current server, loads SERVER configs, creates the overworld, posts ServerStartedEvent. */
    public void start() {
        if (overworld != null) throw new IllegalStateException("server already started");
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        ServerLifecycleHooks.handleServerAboutToStart(this);
        overworld = new ServerLevel(this);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public ServerPlayer login(String name, UUID id) {
        if (playerList.m_11259_(id) != null) throw new IllegalStateException(name + " is already logged in");
        ServerPlayer player = new ServerPlayer(this, overworld, id, name);
        playerList.m_11314_().add(player);
        overworld.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (!player.m_213877_()) player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        playerList.m_11314_().remove(player);
    }

    /** Replaces a (dead) player by a fresh one with the same id, name and permission level in the overworld. */
    public ServerPlayer respawn(ServerPlayer old) {
        if (!old.m_213877_()) old.remove(Entity.RemovalReason.DISCARDED);
        ServerPlayer player = new ServerPlayer(this, overworld, old.m_20148_(), old.getScoreboardName());
        player.permissionLevel = old.permissionLevel;
        List<ServerPlayer> players = playerList.m_11314_();
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, player); else players.add(player);
        overworld.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** The console's source: permission level 4, at the origin of the overworld, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, new Vec3(0, 0, 0), 4, null, "Server");
    }

    /** Runs a command line (a leading '/' is dropped); errors land in {@code source.errors}, result 0. */
    public int runCommand(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException error) {
            source.sendFailure(Component.m_237113_(error.getMessage()));
            return 0;
        }
    }

    /** Logs every player out, saves the level's saved data, posts ServerStoppedEvent, unloads SERVER configs. */
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) logout(player);
        if (overworld != null) overworld.save();
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
