/*
 * Defines a Forge network channel that carries time-power state between server and clients. Server
 * code calls the static helpers, which wrap values in one of the nested records and send it either
 * to a single player or to every connected player; clients use `select` and `requestEscape` to
 * send the only two requests that go to the server. `init` registers every record with its own
 * discriminator, a byte encoder, a matching decoder, and a handler that runs on the main thread
 * and hands the values to client or server runtime classes. Each encoder and its decoder must read
 * and write the same fields in the same order, because nothing on the wire marks where one field
 * ends and the next begins.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TimeStopNetwork {
	/**
	 * Both the client and server predicates accept only the exact version string this channel
	 * supplies, so a peer with a different string is refused. A change to any wire layout below
	 * should come with a new string on both sides.
	 */
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(TalmeVia.id("sakuya_time"), () -> "12", (s) -> s.equals("12"), (s) -> s.equals("12"));

	/**
	 * Sends only to `player`; the client handler passes the flag straight to `BattleMusic.state`.
	 */
	public static void battle(ServerPlayer player, boolean active) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Battle(active));
	}

	/**
	 * Goes to every connected player, while `stasisTo` sends the same packet to a single player.
	 */
	public static void stasis(UUID id, boolean active) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new Stasis(id, active));
	}

	public static void stasisTo(ServerPlayer player, UUID id, boolean active) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Stasis(id, active));
	}

	/**
	 * Client decoding rejects more than 8 hits, so a longer list sent here fails on the receiving
	 * side.
	 */
	public static void knifeMarks(UUID id, List<KnifeMarks.Hit> hits) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new Knives(id, hits));
	}

	public static void denied(ServerPlayer player) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Denied());
	}

	/**
	 * `owner` may be null; the codec writes a presence flag, so a null value reaches clients as
	 * null.
	 */
	public static void mobOwner(UUID owner) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new MobOwner(owner));
	}

	public static void mobOwnerTo(ServerPlayer player, UUID owner) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MobOwner(owner));
	}

	public static void shatterTo(ServerPlayer player) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Shatter());
	}

	public static void shatter() {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new Shatter());
	}

	/**
	 * The index is passed through unchecked to `DeathDialogue.receive` on the client.
	 */
	public static void deathQuote(ServerPlayer player, int index) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DeathQuote(index));
	}

	/**
	 * Registers all 20 message types with discriminators 0 to 19, each used once; 18 of them go to
	 * the client and 2 go to the server. Discriminators must stay unique and must be the same on
	 * both sides.
	 */
	public static void init() {
		CHANNEL.messageBuilder(DeathQuote.class, 19, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> buffer.writeInt(message.index))
			.decoder((buffer) -> new DeathQuote(buffer.readInt()))
			.consumerMainThread((message, context) -> {
				DeathDialogue.receive(message.index);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(Battle.class, 16, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> buffer.writeBoolean(message.active))
			.decoder((buffer) -> new Battle(buffer.readBoolean()))
			.consumerMainThread((message, context) -> {
				BattleMusic.state(message.active);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(Stasis.class, 17, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				// The UUID comes first as 16 bytes, then the flag; the decoder reads them in this
				// order because Java evaluates constructor arguments left to right.
				uuid(buffer, message.id);
				buffer.writeBoolean(message.active);
			})
			.decoder((buffer) -> new Stasis(uuid(buffer), buffer.readBoolean()))
			.consumerMainThread((message, context) -> {
				MobStasis.receive(message.id, message.active);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(Knives.class, 18, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				// Layout: a 16-byte id, a 4-byte count, then 24 bytes per hit (five floats and an
				// int color). Eight hits take 20 + 192 = 212 bytes.
				uuid(buffer, message.id);
				buffer.writeInt(message.hits.size());
				for (KnifeMarks.Hit hit : message.hits) {
					buffer.writeFloat(hit.x());
					buffer.writeFloat(hit.y());
					buffer.writeFloat(hit.z());
					buffer.writeFloat(hit.yaw());
					buffer.writeFloat(hit.pitch());
					buffer.writeInt(hit.color());
				}
			})
			.decoder((buffer) -> {
				UUID id = uuid(buffer);
				int count = buffer.readInt();
				// Rejects the count before any hit is read or any list is filled, so a corrupt or
				// oversized count never loops more than 8 times.
				if (count < 0 || count > 8) {
					throw new IllegalArgumentException("Invalid knife count");
				}
				List<KnifeMarks.Hit> hits = new ArrayList<>();
				for (int i = 0; i < count; i++) {
					// Arguments are evaluated left to right, so the reads line up with the
					// encoder's order: x, y, z, yaw, pitch, then color.
					hits.add(new KnifeMarks.Hit(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readInt()));
				}
				return new Knives(id, hits);
			})
			.consumerMainThread((message, context) -> {
				KnifeMarks.receive(message.id, message.hits);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(MobOwner.class, 14, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				// A boolean presence flag comes before the optional UUID; when it is false, no
				// UUID bytes follow.
				buffer.writeBoolean(message.owner != null);
				if (message.owner != null) {
					uuid(buffer, message.owner);
				}
			})
			.decoder((buffer) -> new MobOwner(buffer.readBoolean() ? uuid(buffer) : null))
			.consumerMainThread((message, context) -> {
				// A null owner arriving here clears the client-side owner.
				SakuyaMobRuntime.clientOwner = message.owner;
				context.get().setPacketHandled(true);
			})
			.add();
		// Has no payload; the message type alone triggers `TimeShatterClient.start`.
		CHANNEL.messageBuilder(Shatter.class, 15, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
			})
			.decoder((buffer) -> new Shatter())
			.consumerMainThread((message, context) -> {
				TimeShatterClient.start();
				context.get().setPacketHandled(true);
			})
			.add();
		// Also has no payload; receiving it only plays the denied menu sound.
		CHANNEL.messageBuilder(Denied.class, 13, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
			})
			.decoder((buffer) -> new Denied())
			.consumerMainThread((message, context) -> {
				MenuSounds.denied();
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(RecallHistory.class, 12, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> buffer.writeInt(message.ticks))
			.decoder((buffer) -> new RecallHistory(buffer.readInt()))
			.consumerMainThread((message, context) -> {
				// Clamps the value to the range 0 to `HISTORY_TICKS`, so -5 becomes 0 and
				// `HISTORY_TICKS + 10` becomes `HISTORY_TICKS`.
				RecallClient.historyTicks = Math.max(0, Math.min(RecallRuntime.HISTORY_TICKS, message.ticks));
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(RecallState.class, 11, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				uuid(buffer, message.owner);
				buffer.writeInt(message.points.size());
				for (RecallRuntime.Sample sample : message.points) {
					// Only x, y and z go on the wire, as doubles, which is 24 bytes per sample.
					buffer.writeDouble(sample.x()); buffer.writeDouble(sample.y()); buffer.writeDouble(sample.z());
				}
			})
			.decoder((buffer) -> {
				UUID owner = uuid(buffer);
				int count = buffer.readInt();
				// Accepts only an empty path or exactly `HISTORY_TICKS + 1` samples; any other
				// count stops decoding before samples are read.
				if (count != 0 && count != RecallRuntime.HISTORY_TICKS + 1) {
					throw new IllegalArgumentException("Invalid Recall path");
				}
				List<RecallRuntime.Sample> points = new ArrayList<>();
				for (int i = 0; i < count; i++) {
					// The fourth sample component is not transmitted, so every decoded sample
					// carries 0.0F there.
					points.add(new RecallRuntime.Sample(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), 0.0F));
				}
				return new RecallState(owner, points);
			})
			.consumerMainThread((message, context) -> {
				RecallClient.receive(message.owner, message.points);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(Warning.class, 10, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				// Mode comes before remaining, and the decoder's two `readInt` calls depend on
				// that order.
				buffer.writeInt(message.mode);
				buffer.writeInt(message.remaining);
			})
			.decoder((buffer) -> new Warning(buffer.readInt(), buffer.readInt()))
			.consumerMainThread((message, context) -> {
				WatchClient.warning(message.mode, message.remaining);
				context.get().setPacketHandled(true);
			})
			.add();
		// One of the two server-bound messages. The client sends it through `requestEscape` with
		// the session number it currently holds.
		CHANNEL.messageBuilder(EscapeRequest.class, 6, NetworkDirection.PLAY_TO_SERVER)
			.encoder((message, buffer) -> buffer.writeLong(message.session))
			.decoder((buffer) -> new EscapeRequest(buffer.readLong()))
			.consumerMainThread((message, context) -> {
				// The sender is the server player who sent the packet; the null check skips the
				// click when no player is attached.
				ServerPlayer player = context.get().getSender();
				if (player != null) {
					TimeStopEscape.click(player, message.session);
				}
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(EscapeState.class, 7, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				// The session goes first as a long, then the player UUID, count and free flag, in
				// the order `EscapeState` declares them.
				buffer.writeLong(message.session);
				uuid(buffer, message.player);
				buffer.writeInt(message.count);
				buffer.writeBoolean(message.free);
			})
			.decoder((buffer) -> new EscapeState(buffer.readLong(), uuid(buffer), buffer.readInt(), buffer.readBoolean()))
			.consumerMainThread((message, context) -> {
				EscapeClient.receive(message);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(Cooldown.class, 5, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> buffer.writeInt(message.ticks))
			.decoder((buffer) -> new Cooldown(buffer.readInt()))
			.consumerMainThread((message, context) -> {
				// Slot 0 of `cooldowns` is written only by this message; `RateCooldown` fills
				// slots 1 to 3.
				WatchClient.cooldowns[0] = message.ticks;
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(SlowState.class, 3, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				buffer.writeBoolean(message.owner != null);
				if (message.owner != null) {
					uuid(buffer, message.owner);
				}
				buffer.writeInt(message.ticks);
				buffer.writeBoolean(message.sound);
				// `factor` travels with every slow-state packet; the short constructor fills it
				// from `SlowTimeRuntime.factor` at send time.
				buffer.writeInt(message.factor);
			})
			.decoder((buffer) -> new SlowState(buffer.readBoolean() ? uuid(buffer) : null, buffer.readInt(), buffer.readBoolean(), buffer.readInt()))
			.consumerMainThread((message, context) -> {
				WatchClient.receiveSlow(message);
				context.get().setPacketHandled(true);
			})
			.add();
		// The second server-bound message. It carries the client's chosen mode and hand together
		// with its factor and instant settings.
		CHANNEL.messageBuilder(PowerRequest.class, 4, NetworkDirection.PLAY_TO_SERVER)
			.encoder((message, buffer) -> {
				buffer.writeInt(message.mode);
				buffer.writeInt(message.hand);
				buffer.writeInt(message.factor);
				buffer.writeBoolean(message.instant);
			})
			.decoder((buffer) -> new PowerRequest(buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readBoolean()))
			.consumerMainThread((message, context) -> {
				ServerPlayer player = context.get().getSender();
				if (player != null) {
					// `TimeOptions` is updated before `WatchPowers.select` runs, so anything
					// `select` reads from `TimeOptions` already sees this request's factor and
					// instant.
					TimeOptions.set(player.m_20148_(), message.factor, message.instant);
					WatchPowers.select(player, message.mode, message.hand);
				}
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(FastState.class, 8, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				buffer.writeBoolean(message.owner != null);
				if (message.owner != null) {
					uuid(buffer, message.owner);
				}
				buffer.writeInt(message.ticks);
				buffer.writeBoolean(message.sound);
				buffer.writeInt(message.factor);
			})
			.decoder((buffer) -> new FastState(buffer.readBoolean() ? uuid(buffer) : null, buffer.readInt(), buffer.readBoolean(), buffer.readInt()))
			.consumerMainThread((message, context) -> {
				WatchClient.receiveFast(message);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(RateCooldown.class, 9, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				buffer.writeInt(message.mode);
				buffer.writeInt(message.ticks);
			})
			.decoder((buffer) -> new RateCooldown(buffer.readInt(), buffer.readInt()))
			.consumerMainThread((message, context) -> {
				// Only modes 1 to 3 are written. Mode 0, which would overwrite the `Cooldown`
				// slot, and any out-of-range mode are ignored instead of indexing the array.
				if (message.mode >= 1 && message.mode <= 3) {
					WatchClient.cooldowns[message.mode] = message.ticks;
				}
				context.get().setPacketHandled(true);
			})
			.add();
		// Uses the named `encode`/`decode` methods below instead of inline lambdas.
		CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(TimeStopNetwork::encode)
			.decoder(TimeStopNetwork::decode)
			.consumerMainThread((message, context) -> {
				SakuyaClient.receive(message);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(HitCount.class, 1, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> buffer.writeInt(message.count))
			.decoder((buffer) -> new HitCount(buffer.readInt()))
			.consumerMainThread((message, context) -> {
				SakuyaClient.hitCount(message.count);
				context.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(Anchor.class, 2, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((message, buffer) -> {
				uuid(buffer, message.id);
				// Position and velocity are doubles and the angles are floats, giving 16 + 48 + 8
				// = 72 bytes per packet.
				buffer.writeDouble(message.x); buffer.writeDouble(message.y); buffer.writeDouble(message.z);
				buffer.writeDouble(message.vx); buffer.writeDouble(message.vy); buffer.writeDouble(message.vz);
				buffer.writeFloat(message.yaw); buffer.writeFloat(message.pitch);
			})
			.decoder((buffer) -> new Anchor(uuid(buffer), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat(), buffer.readFloat()))
			.consumerMainThread((message, context) -> {
				TimeStopRuntime.acceptAnchor(message);
				context.get().setPacketHandled(true);
			})
			.add();
	}

	/**
	 * Writes the high 64 bits and then the low 64 bits.
	 */
	private static void uuid(FriendlyByteBuf buffer, UUID id) {
		buffer.writeLong(id.getMostSignificantBits());
		buffer.writeLong(id.getLeastSignificantBits());
	}

	/**
	 * The first `readLong` becomes the high bits because Java evaluates constructor arguments left
	 * to right, which matches the write order above.
	 */
	private static UUID uuid(FriendlyByteBuf buffer) {
		return new UUID(buffer.readLong(), buffer.readLong());
	}

	/**
	 * Layout: a presence flag, an optional 16-byte owner, ticks, warmup, sound, a long session,
	 * then cutscene.
	 */
	private static void encode(State state, FriendlyByteBuf buffer) {
		buffer.writeBoolean(state.owner != null);
		if (state.owner != null) {
			uuid(buffer, state.owner);
		}
		buffer.writeInt(state.ticks);
		buffer.writeInt(state.warmup);
		buffer.writeBoolean(state.sound);
		buffer.writeLong(state.session);
		buffer.writeBoolean(state.cutscene);
	}

	private static State decode(FriendlyByteBuf buffer) {
		// The owner must be read before the constructor call so its optional bytes are consumed
		// ahead of the ticks `readInt`.
		UUID owner = buffer.readBoolean() ? uuid(buffer) : null;
		return new State(owner, buffer.readInt(), buffer.readInt(), buffer.readBoolean(), buffer.readLong(), buffer.readBoolean());
	}

	/**
	 * `warmup`, `session` and `cutscene` are not parameters; they are copied from the current
	 * static runtime fields when this is called.
	 */
	public static void broadcast(UUID owner, int remaining, boolean sound) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new State(owner, remaining, TimeStopRuntime.warmup, sound, TimeStopEscape.session, TimeStopRuntime.cutscene));
	}

	/**
	 * Builds the same `State` as `broadcast` but delivers it to one player only.
	 */
	public static void send(ServerPlayer player, UUID owner, int remaining, boolean sound) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new State(owner, remaining, TimeStopRuntime.warmup, sound, TimeStopEscape.session, TimeStopRuntime.cutscene));
	}

	public static void recall(UUID owner, List<RecallRuntime.Sample> points) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new RecallState(owner, points));
	}

	public static void recallHistory(ServerPlayer player, int ticks) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RecallHistory(ticks));
	}

	public static void hits(ServerPlayer player, int count) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HitCount(count));
	}

	/**
	 * Runs on the client: the factor and instant values come from `SettingsClient` when this is
	 * called, not from the caller.
	 */
	public static void select(int mode, int hand) {
		CHANNEL.sendToServer(new PowerRequest(mode, hand, SettingsClient.factor, SettingsClient.instant));
	}

	public static void fastState(UUID owner, int remaining, boolean sound) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new FastState(owner, remaining, sound));
	}

	public static void fastSend(ServerPlayer player, UUID owner, int remaining) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FastState(owner, remaining, false));
	}

	public static void rateCooldown(ServerPlayer player, int mode, int remaining) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RateCooldown(mode, remaining));
	}

	public static void warning(ServerPlayer player, int mode, int remaining) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Warning(mode, remaining));
	}

	/**
	 * Broadcasts with `sound` set to true, while `slowSend` below sends to one player with `sound`
	 * false. `fastState` and `fastSend` follow the same pattern, except that `fastState` passes
	 * its caller's flag.
	 */
	public static void slowState(UUID owner, int remaining) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new SlowState(owner, remaining, true));
	}

	public static void slowSend(ServerPlayer player, UUID owner, int remaining) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SlowState(owner, remaining, false));
	}

	public static void cooldown(ServerPlayer player, int remaining) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Cooldown(remaining));
	}

	public static void requestEscape(long session) {
		CHANNEL.sendToServer(new EscapeRequest(session));
	}

	/**
	 * Goes to all players; `escapeProgress` and `escapeTo` address a single player.
	 */
	public static void escape(long session, UUID player, int count, boolean free) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), new EscapeState(session, player, count, free));
	}

	/**
	 * Always sends `free` as false and uses the receiving player as the player field.
	 */
	public static void escapeProgress(ServerPlayer player, long session, int count) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EscapeState(session, player.m_20148_(), count, false));
	}

	/**
	 * Always sends a count of 0 with `free` set to true, naming `owner` instead of the receiver.
	 */
	public static void escapeTo(ServerPlayer player, long session, UUID owner) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EscapeState(session, owner, 0, true));
	}

	/**
	 * The caller builds the whole `Anchor` record; it is broadcast unchanged.
	 */
	public static void anchor(Anchor message) {
		CHANNEL.send(PacketDistributor.ALL.noArg(), message);
	}

	/**
	 * `owner` is nullable and is encoded with a presence flag. `ticks` holds the remaining count
	 * passed to `broadcast` or `send`.
	 */
	public record State(UUID owner, int ticks, int warmup, boolean sound, long session, boolean cutscene) {
	}

	public record Anchor(UUID id, double x, double y, double z, double vx, double vy, double vz, float yaw, float pitch) {
	}

	public record HitCount(int count) {
	}

	public record EscapeRequest(long session) {
	}

	public record EscapeState(long session, UUID player, int count, boolean free) {
	}

	public record SlowState(UUID owner, int ticks, boolean sound, int factor) {
		/**
		 * Takes `factor` from `SlowTimeRuntime.factor` at construction time, so the value sent is
		 * whatever that field held when the packet was built.
		 */
		public SlowState(UUID owner, int ticks, boolean sound) {
			this(owner, ticks, sound, SlowTimeRuntime.factor);
		}
	}

	public record PowerRequest(int mode, int hand, int factor, boolean instant) {
	}

	public record FastState(UUID owner, int ticks, boolean sound, int factor) {
		/**
		 * Fills `factor` from `SpeedTimeRuntime.factor` in the same way.
		 */
		public FastState(UUID owner, int ticks, boolean sound) {
			this(owner, ticks, sound, SpeedTimeRuntime.factor);
		}
	}

	public record Battle(boolean active) {
	}

	public record Stasis(UUID id, boolean active) {
	}

	public record Knives(UUID id, List<KnifeMarks.Hit> hits) {
	}

	public record Denied() {
	}

	public record DeathQuote(int index) {
	}

	public record MobOwner(UUID owner) {
	}

	public record Shatter() {
	}

	/**
	 * An empty `points` list is valid on the wire; any other size must equal `HISTORY_TICKS + 1`
	 * to decode.
	 */
	public record RecallState(UUID owner, List<RecallRuntime.Sample> points) {
	}

	public record RecallHistory(int ticks) {
	}

	/**
	 * `mode` selects a cooldown slot on the client, and only 1 to 3 have an effect.
	 */
	public record RateCooldown(int mode, int ticks) {
	}

	public record Warning(int mode, int remaining) {
	}

	public record Cooldown(int ticks) {
	}
}
