package dev.talmevia.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import dev.talmevia.TalmeVia;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

/**
 * The start: loads the mod into the stand-in host as Forge would, starts the server and the client with one world,
 * logs in one player, then runs each line of standard input as that player's chat command; {@code tick N} advances
 * N ticks. Prints the command feedback and the messages the player receives.
 */
public final class Start {
    /**
     * The stable name-based UUID gives the same player on every run, so a reused world directory
     * sees the same player.
     */
    public static void main(String[] args) throws IOException {
        ModLoader.load(TalmeVia.class, true);
        // The first argument is the world directory; without one, run/world is used.
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run/world"));
        server.start();
        UUID id = UUID.nameUUIDFromBytes("Player".getBytes());
        Minecraft client = new Minecraft(id, "Player");
        ServerPlayer player = server.login("Player", id);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.strip();
            // At most 9 digits, so parseInt cannot overflow: 999999999 is below 2^31 - 1. A bare
            // "tick" advances one tick.
            if (line.matches("tick( +\\d{1,9})?")) {
                int ticks = line.length() > 4 ? Integer.parseInt(line.substring(4).strip()) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tick();
                    client.tick();
                }
            } else if (!line.isEmpty()) {
                // Blank lines run nothing, but the messages below are still printed and cleared.
                server.runCommand(player.m_20203_(), line); // its feedback reaches the player as messages
            }
            // Server-side and client-side messages are printed after every line, the server
            // player's first.
            print(player.messages);
            print(client.f_91074_.messages);
        }
        server.stop();
    }

    /**
     * Prints then clears, so each message appears once across lines.
     */
    private static void print(List<Component> lines) {
        lines.forEach(line -> System.out.println(line.getString()));
        lines.clear();
    }
}
