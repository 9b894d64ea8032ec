/*
 * Tracks players trying to click their way out of stopped time. The server counts rate-limited
 * clicks per player in a sliding window; once enough land, it marks the player escaped, releases
 * and unblinds them, and sends the result through TimeStopNetwork. begin starts a session by
 * clearing state and bumping the session counter, which incoming clicks must match. tick keeps
 * frozen players blinded and reports clicks that have aged out. A client-side set and counter
 * mirror what receive is given.
 */
package dev.talmevia;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;

public final class TimeStopEscape {
public static final int REQUIRED = 20;
/**
 * Spans are in System.nanoTime units: a 3 second click window and a 30 ms minimum gap, so at most
 * about 100 clicks can count at once.
 */
static final long WINDOW = 3_000_000_000L;
static final long MIN_INTERVAL = 30_000_000L;
private static final Set<UUID> escaped = new HashSet<>();
private static final Set<UUID> blinded = new HashSet<>();
private static final Set<UUID> clientEscaped = new HashSet<>();
private static final Map<UUID, Clicks> attempts = new HashMap<>();
public static long session;
public static long clientSession;
public static int clientCount;
static final class Clicks {
final ArrayDeque<Long> times = new ArrayDeque<>();
/**
 * Long.MIN_VALUE marks that no click has been accepted yet, and it is checked so the subtraction
 * below never runs on it.
 */
long last = Long.MIN_VALUE;
void prune(long now) {
while (!times.isEmpty() && now - times.peekFirst() > WINDOW) times.removeFirst();
}
/**
 * Clicks closer than 30 ms to the last accepted one are dropped unrecorded: at 0, 10 ms and 40 ms,
 * only 0 and 40 ms count.
 */
boolean add(long now) {
prune(now);
if (last != Long.MIN_VALUE && now - last < MIN_INTERVAL) return false;
last = now;
times.addLast(now);
return true;
}
}
public static boolean free(Entity entity) {
// The level's client-side flag picks the client mirror set over the server set.
return (entity.m_9236_().f_46443_ ? clientEscaped : escaped).contains(entity.m_20148_());
}
public static void begin() {
escaped.clear();
blinded.clear();
attempts.clear();
session++;
}
public static void resetClient() {
clientEscaped.clear();
clientCount = 0;
}
public static void receive(long s, UUID id, int progress, boolean unfrozen, UUID local) {
// Updates from a session other than the client's current one are ignored.
if (s != clientSession) return;
if (unfrozen) clientEscaped.add(id);
if (id.equals(local)) clientCount = unfrozen ? 0 : progress;
}
public static void click(ServerPlayer player, long s) {
click(player, s, System.nanoTime());
}
static void click(ServerPlayer player, long s, long now) {
if (TimeStopRuntime.cutscene || s != session || !player.m_6084_()) return;
if (!TimeStopRuntime.frozenPlayer(player)) return;
Clicks click = attempts.computeIfAbsent(player.m_20148_(), k -> new Clicks());
if (!click.add(now)) return;
// Twenty accepted clicks within 3 seconds free the player.
if (click.times.size() >= REQUIRED) {
if (SakuyaMobRuntime.controller() != null) SakuyaDialogue.say(player, SakuyaDialogue.ESCAPE);
escaped.add(player.m_20148_());
// Removing the record makes any later freeze start counting from zero.
attempts.remove(player.m_20148_());
unblind(player);
TimeStopRuntime.releaseEscaped(player);
TimeStopNetwork.shatterTo(player);
TimeStopNetwork.escape(session, player.m_20148_(), 0, true);
player.m_5661_(Component.m_237113_("You broke free of stopped time!"), true);
} else {
TimeStopNetwork.escapeProgress(player, session, click.times.size());
}
}
public static void tick(MinecraftServer server) {
long now = System.nanoTime();
for (ServerPlayer player : server.m_6846_().m_11314_()) {
if (!TimeStopRuntime.frozenPlayer(player) || TimeStopRuntime.cutscene) {
unblind(player);
continue;
}
// Keep a short blindness topped up, but leave any other blindness effect alone
MobEffectInstance effect = player.m_21124_(MobEffects.f_19610_);
// Reapply only when there is no blindness, or when it is the one this class added: level 0 with at
// most 10 ticks left.
if (effect == null || blinded.contains(player.m_20148_()) && effect.m_19564_() == 0 && effect.m_19557_() <= 10) {
blinded.add(player.m_20148_());
player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 10, 0, false, false, true));
}
Clicks click = attempts.get(player.m_20148_());
if (click != null) {
int before = click.times.size();
click.prune(now);
// Progress is re-sent only when pruning actually dropped clicks.
if (before != click.times.size()) TimeStopNetwork.escapeProgress(player, session, click.times.size());
}
}
}
private static void unblind(ServerPlayer player) {
// Only blindness this class added, and that still looks like its own short effect, is removed.
if (!blinded.remove(player.m_20148_())) return;
MobEffectInstance effect = player.m_21124_(MobEffects.f_19610_);
if (effect != null && effect.m_19564_() == 0 && effect.m_19557_() <= 10) player.m_21195_(MobEffects.f_19610_);
}
public static void end(MinecraftServer server) {
if (server != null) for (ServerPlayer player : server.m_6846_().m_11314_()) unblind(player);
escaped.clear();
blinded.clear();
attempts.clear();
}
public static void sync(ServerPlayer player) {
// Brings a player up to date with every escape so far in the current session.
for (UUID id : escaped) TimeStopNetwork.escapeTo(player, session, id);
}
public static void logout(ServerPlayer player) {
unblind(player);
attempts.remove(player.m_20148_());
}
}
