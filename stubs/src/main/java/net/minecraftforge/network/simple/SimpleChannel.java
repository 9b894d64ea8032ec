// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * In-process channel between the server and the one local client. A message is written with its id and its encoder,
 * read back by the decoder registered under that id, and handed to that message's consumer at once.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Server to client: reaches the local client when the target includes its player; dropped otherwise. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        FriendlyByteBuf buffer = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        Minecraft client = Minecraft.m_91087_();
        // Only the one local client can receive, so a target that names other players delivers
        // nothing to them, whereas Forge sends the packet to each player the target covers.
        if (client == null || client.f_91074_ == null || !target.includes(client.f_91074_.m_20148_())) return;
        receive(buffer, null);
    }

    /** Client to server: runs on the current server with the local player's ServerPlayer as sender; dropped when either is missing. */
    public <M> void sendToServer(M message) {
        FriendlyByteBuf buffer = encode(message, NetworkDirection.PLAY_TO_SERVER);
        Minecraft client = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (client == null || client.f_91074_ == null || server == null) return;
        ServerPlayer sender = server.m_6846_().m_11259_(client.f_91074_.m_20148_());
        if (sender == null) return;
        receive(buffer, sender);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message, NetworkDirection direction) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) throw new IllegalStateException("Message " + message.getClass().getName() + " is not registered on channel " + name);
        if (registered.direction != direction)
            throw new IllegalStateException("Message " + message.getClass().getName() + " is registered " + registered.direction + ", sent " + direction + " on channel " + name);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeInt(registered.id);
        registered.encoder.accept(message, buffer);
        return buffer;
    }

    private void receive(FriendlyByteBuf buffer, ServerPlayer sender) {
        Message<?> registered = byId.get(buffer.readInt());
        registered.handle(buffer, new NetworkEvent.Context(sender));
    }

    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        void handle(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M message = decoder.apply(buffer);
            consumer.accept(message, () -> context);
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        /**
         * The consumer is kept as given and later runs at once on the sending thread, unlike
         * Forge, whose consumerMainThread queues it on the receiving side's main thread and marks
         * the packet handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }

        public void add() {
            Message<M> message = new Message<>(id, direction, Objects.requireNonNull(encoder, "encoder"),
                    Objects.requireNonNull(decoder, "decoder"), Objects.requireNonNull(consumer, "consumer"));
            if (channel.byId.containsKey(id) || channel.byType.containsKey(type))
                throw new IllegalArgumentException("Message id " + id + " or type " + type.getName() + " already registered on channel " + channel.name);
            channel.byId.put(id, message);
            channel.byType.put(type, message);
        }
    }
}
