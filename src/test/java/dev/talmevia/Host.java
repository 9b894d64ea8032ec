package dev.talmevia;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

/** Test helper: the mod loaded into the stand-in host as the start does it, a server in a fresh world, the client and one player. */
final class Host implements AutoCloseable {
    final MinecraftServer server;
    final Minecraft client;
    final ServerPlayer player;

    Host(Path world) {
        ModLoader.load(TalmeVia.class, true);
        server = new MinecraftServer(world);
        server.start();
        // The client's UUID is derived from the name, the same way login does it, so the client
        // and server players match.
        client = new Minecraft(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
        player = login("Player");
    }

    /** Logs in a player with that name (the UUID comes from the name, as the client's does). */
    ServerPlayer login(String name) {
        return server.login(name, UUID.nameUUIDFromBytes(name.getBytes()));
    }

    /** Runs a chat command as the player; returns the messages the player got, one per line. */
    String command(String line) {
        // Cleared first, so the result holds only this command's replies; empty when there are
        // none.
        player.messages.clear();
        server.runCommand(player.m_20203_(), line);
        return String.join("\n", player.messages.stream().map(Component::getString).toList());
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
        }
    }

    @Override
    public void close() {
        // The server is stopped before the client closes.
        server.stop();
        client.close();
    }
}
