// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: server, level, position, permission level, entity (null for the console), name. */
public class CommandSourceStack {
    public final List<Component> feedback = new ArrayList<>();
    public final List<Component> errors = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final Entity entity;
    private final String name;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel, Entity entity, String name) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.name = name;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public MinecraftServer m_81377_() { return server; }
    public Entity getEntity() { return entity; }
    public String getName() { return name; }

    /** Records success feedback; a player source also gets it as a chat message. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { tell(feedback, message.get()); }

    public void sendFailure(Component message) { tell(errors, message); }

    private void tell(List<Component> list, Component message) {
        list.add(message);
        if (entity instanceof Player player) player.m_5661_(message, false);
    }
}
