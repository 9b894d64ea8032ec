// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.network;

import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

/** Picks which players a server-to-client message reaches. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((player, id) -> player.get().m_20148_().equals(id));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((none, id) -> true);

    private final BiPredicate<Supplier<T>, UUID> includes;

    private PacketDistributor(BiPredicate<Supplier<T>, UUID> includes) { this.includes = includes; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(id -> includes.test(input, id)); }

    public PacketTarget noArg() { return with(() -> null); }

    public static final class PacketTarget {
        private final Predicate<UUID> includes;

        private PacketTarget(Predicate<UUID> includes) { this.includes = includes; }

        /** Host (SimpleChannel): whether the player with this UUID is among the targets. */
        public boolean includes(UUID player) { return includes.test(player); }
    }
}
