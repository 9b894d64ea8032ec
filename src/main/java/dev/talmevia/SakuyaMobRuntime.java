/*
 * Tracks every server-side SakuyaEntity and drives its behaviour once per server tick. Join and
 * leave events fill the loaded map and the departed list. The end-of-tick handler first tears down
 * departed mobs, then walks each loaded mob through cleanup, recall, history, target checks and at
 * most one ability choice. The shared time-stop and slowdown effects are owned through
 * TimeStopRuntime.owner and SlowTimeRuntime.owner, and controller() maps that id back to a loaded
 * mob. After an ownership change, ownership() republishes the owner to clients.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class SakuyaMobRuntime {
	/**
	 * Mobs that left a level since the last tick; the tick handler tears each one down and then
	 * empties the list.
	 */
	private static final List<SakuyaEntity> departed = new ArrayList<>();
	/**
	 * Keyed by the mob's m_20148_ id in insertion order, so the tick handler visits mobs in join
	 * order.
	 */
	private static final Map<UUID, SakuyaEntity> loaded = new LinkedHashMap<>();
	/**
	 * Owner id mirrored for the client side; counterAvailable reads it instead of the server map.
	 */
	public static UUID clientOwner;
	/**
	 * Returns a snapshot, so callers can iterate while the tick handler removes dead mobs from the
	 * map.
	 */
	public static Collection<SakuyaEntity> entities() { return List.copyOf(loaded.values()); }
	/**
	 * Time stop wins: if both effects have owners, the time-stop owner is looked up. An owner id
	 * that is not a loaded mob yields null.
	 */
	public static SakuyaEntity controller() { var id = TimeStopRuntime.owner != null ? TimeStopRuntime.owner : SlowTimeRuntime.owner; return id == null ? null : loaded.get(id); }
	/**
	 * Loaded mobs are checked first, then the id is looked up through the server.
	 */
	public static Entity resolve(MinecraftServer server, UUID id) { SakuyaEntity loadedSakuya = loaded.get(id); return loadedSakuya != null ? loadedSakuya : server.m_6846_().m_11259_(id); }

	/**
	 * On the client branch the mirror fields are used, because controller() depends on the
	 * server-side map.
	 */
	public static boolean counterAvailable(Player player) { if (player.m_9236_().f_46443_) return !TimeStopRuntime.clientCutscene && clientOwner != null; return !TimeStopRuntime.cutscene && controller() != null; }

	/**
	 * A recallTick of -1 means no rewind is running; 0 or more means the mob is mid-recall.
	 */
	public static boolean locked(Entity entity) { return entity instanceof SakuyaEntity s && s.recallTick >= 0; }

	/**
	 * True only while this mob owns a stopped time stop and the target is a player who has not
	 * escaped and has more than 5 health.
	 */
	public static boolean assault(SakuyaEntity sakuya, LivingEntity target) { return TimeStopRuntime.serverStopped() && Objects.equals(TimeStopRuntime.owner, sakuya.m_20148_()) && target instanceof Player && !TimeStopEscape.free(target) && target.m_21223_() > 5f; }

	/**
	 * Matches only when the source's m_7639_ entity is a SakuyaEntity, then applies the assault
	 * test.
	 */
	public static boolean assaultSource(DamageSource source, LivingEntity target) { return source.m_7639_() instanceof SakuyaEntity sakuya && assault(sakuya, target); }

	/**
	 * LOWEST priority runs this after other handlers, so the cap sees their final amount.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void capDamage(LivingDamageEvent event) {
		// Any positive damage to a frozen player releases that player from stasis.
		if (event.getAmount() > 0 && event.getEntity() instanceof Player && MobStasis.frozen(event.getEntity())) MobStasis.release(event.getEntity().m_20148_());
		// A nonlethal scripted hit is capped to leave 5 health: at 12 health a 10-point hit
		// becomes min(10, 7) = 7, and at 5 or less it becomes 0.
		if (MobCombatRuntime.scripted(event.getSource(), event.getEntity()) && ((KnifeEntity) event.getSource().m_7640_()).nonlethal) event.setAmount(Math.min(event.getAmount(), Math.max(0f, event.getEntity().m_21223_() - 5f)));
	}

	/**
	 * Sends the current controller's id to clients, or null when no loaded mob owns an effect.
	 */
	public static void ownership() { SakuyaEntity sakuya = controller(); TimeStopNetwork.mobOwner(sakuya == null ? null : sakuya.m_20148_()); }

	/**
	 * Here mode is the player's chosen power and type is the effect the mob holds. The mob's
	 * effects end whenever a counter is accepted, but the player's power is recharged and true is
	 * returned only when mode equals type.
	 */
	public static boolean counter(ServerPlayer player, int mode) {
		SakuyaEntity sakuya = controller();
		// Returns false with no side effects during a cutscene or when no loaded mob owns an
		// effect.
		if (TimeStopRuntime.cutscene || sakuya == null) return false;
		// 0 = time stop, 1 = slowdown
		int type = TimeStopRuntime.owner != null ? 0 : 1;
		// Only a time-stop counter against a time stop calls end(false) and shatters the stop for
		// clients.
		boolean cancelStop = type == 0 && mode == 0;
		// The next health recall copies this flag into stopAfterRecall, so the mob tries the stop
		// again.
		if (type == 0 && sakuya.stopUsed) sakuya.watchStopCountered = true;
		// Blocks the mob's abilities for 100 ticks; the tick handler counts it down.
		sakuya.overrideLock = 100;
		if (cancelStop) TimeStopRuntime.end(false);
		endOwned(sakuya);
		if (type == 0) SakuyaDialogue.say(player, SakuyaDialogue.ESCAPE);
		if (cancelStop) TimeStopNetwork.shatter();
		// For example, a slowdown counter against a slowdown applies the slowdown cooldown and
		// returns true, while a time-stop counter against a slowdown ends it and returns false.
		if (mode == type) {
			// With 0 actual ticks, stopCooldown returns the configured minimum, capped at the
			// maximum.
			WatchPowers.recharge(player, mode, mode == 0 ? SakuyaSettings.stopCooldown(0L, 60 * 20) : SakuyaSettings.slowCooldown());
			return true;
		}
		return false;
	}

	/**
	 * Cancels the mob's volley and ends only the effects whose owner is this mob. If it owns
	 * nothing, only the volley cancel and the ownership send happen.
	 */
	static void endOwned(SakuyaEntity sakuya) { MobCombatRuntime.cancelVolley(sakuya); if (Objects.equals(TimeStopRuntime.owner, sakuya.m_20148_())) TimeStopRuntime.end(); if (Objects.equals(SlowTimeRuntime.owner, sakuya.m_20148_())) SlowTimeRuntime.end(); ownership(); }

	/**
	 * CombatTactics sees every join, including client levels; only server-side Sakuya joins are
	 * recorded.
	 */
	@SubscribeEvent
	public static void joined(EntityJoinLevelEvent event) { CombatTactics.joined(event); if (!event.getLevel().f_46443_ && event.getEntity() instanceof SakuyaEntity sakuya) loaded.put(sakuya.m_20148_(), sakuya); }

	/**
	 * Removing the mob from loaded at once means controller() stops finding it before the next
	 * tick runs the cleanup.
	 */
	@SubscribeEvent
	public static void left(EntityLeaveLevelEvent event) { if (!event.getLevel().f_46443_ && event.getEntity() instanceof SakuyaEntity sakuya) { departed.add(sakuya); loaded.remove(sakuya.m_20148_()); } }

	/**
	 * Gives a newly joined player the current mob owner and the stasis state.
	 */
	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) { if (event.getEntity() instanceof ServerPlayer player) { SakuyaEntity sakuya = controller(); TimeStopNetwork.mobOwnerTo(player, sakuya == null ? null : sakuya.m_20148_()); MobStasis.sync(player); } }

	/**
	 * Clears all static state, which would otherwise persist into a later server in the same
	 * process.
	 */
	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) { loaded.clear(); departed.clear(); CombatReactions.clear(); WaterEscape.clear(); MobStasis.clear(); CombatSpecials.clear(); MobCombatRuntime.volleys.clear(); KnifeMarks.clear(); }

	@SubscribeEvent
	public static void tick(TickEvent.ServerTickEvent event) {
		// The event fires in both phases; filtering to END keeps every counter stepping once per
		// tick.
		if (event.phase != TickEvent.Phase.END) return;
		// An in-progress rewind is ended for clients by sending an empty frame list.
		for (SakuyaEntity sakuya : List.copyOf(departed)) {
			endOwned(sakuya);
			MobStasis.remove(sakuya);
			CombatSpecials.cancel(sakuya);
			if (sakuya.recallTick >= 0) TimeStopNetwork.recall(sakuya.m_20148_(), List.of());
		}
		departed.clear();
		// A copy is iterated because dead mobs are removed from loaded inside the loop.
		for (SakuyaEntity sakuya : List.copyOf(loaded.values())) {
			// Dead or removed mobs get the departed teardown, plus a recallTick reset, and then
			// leave the map.
			if (!sakuya.m_6084_() || sakuya.m_213877_()) {
				endOwned(sakuya); MobStasis.remove(sakuya); CombatSpecials.cancel(sakuya);
				if (sakuya.recallTick >= 0) { TimeStopNetwork.recall(sakuya.m_20148_(), List.of()); sakuya.recallTick = -1; }
				loaded.remove(sakuya.m_20148_()); continue;
			}
			// This cooldown ticks before the teleport-pause and reaction gates, so it keeps
			// counting while they stall the mob.
			if (sakuya.statusRecallCooldown > 0) sakuya.statusRecallCooldown--;
			EncounterState.update(sakuya);
			// While teleportPause is set, nothing below runs, so timers and history freeze.
			if (TimeStopRuntime.teleportPause) continue;
			MobCombatRuntime.tick(sakuya);
			WaterEscape.tick(sakuya);
			// A busy reaction skips stasis, specials, timers, recall and the ability choice for
			// this tick.
			if (CombatReactions.busy(sakuya)) continue;
			MobStasis.update(sakuya);
			CombatSpecials.tick(sakuya);
			PassiveKnifeWave.tick(sakuya);
			if (sakuya.overrideLock > 0) sakuya.overrideLock--;
			if (sakuya.abilityPause > 0) sakuya.abilityPause--;
			// A status recall fires at most once per 200 ticks and never during a rewind, an
			// opening or a cutscene. Owned effects end first so no time stop outlives the rewind.
			if (sakuya.recallTick < 0 && !sakuya.openingPending && !TimeStopRuntime.cutscene && sakuya.statusRecallCooldown == 0 && StatusRecall.harmful(sakuya)) {
				sakuya.statusRecall = true; sakuya.statusRecallCooldown = 200;
				endOwned(sakuya); MobStasis.remove(sakuya); CombatSpecials.cancel(sakuya);
				startRecall(sakuya);
			}
			// While rewinding, the mob only replays frames; history and targeting wait until
			// advanceRecall finishes.
			if (sakuya.recallTick >= 0) { advanceRecall(sakuya); continue; }
			if (TimeStopRuntime.cutscene) continue;
			// A jump of more than 64 blocks (4096 = 64²) since the newest sample clears history,
			// so a rewind never drags the mob back across a teleport.
			if (!sakuya.history.isEmpty()) { RecallRuntime.Sample newest = sakuya.history.peekLast(); double dxHistory = newest.x() - sakuya.m_20185_(), dyHistory = newest.y() - sakuya.m_20186_(), dzHistory = newest.z() - sakuya.m_20189_(); if (dxHistory * dxHistory + dyHistory * dyHistory + dzHistory * dzHistory > 4096) sakuya.history.clear(); }
			sakuya.history.addLast(RecallRuntime.capture(sakuya));
			while (sakuya.history.size() > RecallRuntime.HISTORY_TICKS + 1) sakuya.history.removeFirst();
			LivingEntity target = sakuya.m_5448_();
			// An invalid target is dropped, so the no-target branch below handles it.
			if (!sakuya.validTarget(target)) { sakuya.m_6710_(null); target = null; }
			if (!(target instanceof ServerPlayer)) {
				// After 200 quiet ticks every per-fight flag resets; quietTicks is pinned at 200
				// so it cannot overflow.
				endIfOwned(sakuya);
				if (++sakuya.quietTicks >= 200) { sakuya.recallUsed = false; sakuya.stopUsed = false; sakuya.slowUsed = false; sakuya.stopAfterRecall = false; sakuya.watchStopCountered = false; sakuya.quietTicks = 200; }
				continue;
			}
			sakuya.quietTicks = 0;
			// Fights go on only against players in provoked; otherwise both target fields are
			// cleared and owned effects end.
			if (target instanceof ServerPlayer && !sakuya.provoked.contains(target.m_20148_())) { sakuya.m_6710_(null); sakuya.m_6703_(null); endOwned(sakuya); continue; }
			// If the target has escaped this mob's time stop, the stop ends, every owned effect
			// ends and abilities pause for 60 ticks.
			if (Objects.equals(TimeStopRuntime.owner, sakuya.m_20148_()) && TimeStopRuntime.serverStopped() && TimeStopEscape.free(target)) { if (TimeStopEscape.free(target)) TimeStopRuntime.end(false); endOwned(sakuya); sakuya.abilityPause = 60; }
			// This runs before the gate below, so the assault continues during ability pauses.
			if (Objects.equals(TimeStopRuntime.owner, sakuya.m_20148_()) && TimeStopRuntime.serverStopped()) MobCombatRuntime.assault(sakuya, target);
			if (sakuya.overrideLock > 0 || sakuya.abilityPause > 0 || RecallRuntime.any() || TimeStopRuntime.owner != null && !Objects.equals(TimeStopRuntime.owner, sakuya.m_20148_()) || SlowTimeRuntime.owner != null && !Objects.equals(SlowTimeRuntime.owner, sakuya.m_20148_()) || SpeedTimeRuntime.active() || sakuya.openingPending || sakuya.introWait > 0 || sakuya.introDelay > 0 || sakuya.openingTicks > 0 || sakuya.attackRest > 0 || MobStasis.casting(sakuya) || CombatSpecials.casting(sakuya)) continue;
			// Abilities are chosen in priority order: recall at a quarter health (once per fight),
			// then a stop at half health or after a countered stop, then a slowdown roll. With 40
			// max health, recall fires at 10 or below and the stop at 20 or below.
			if (sakuya.m_21223_() <= sakuya.m_21233_() / 4f && !sakuya.recallUsed) { sakuya.recallUsed = true; sakuya.stopAfterRecall = sakuya.watchStopCountered; sakuya.watchStopCountered = false; endOwned(sakuya); startRecall(sakuya); }
			else if ((sakuya.stopAfterRecall || sakuya.m_21223_() <= sakuya.m_21233_() / 2f && !sakuya.stopUsed) && TimeStopRuntime.owner == null) { sakuya.stopAfterRecall = false; sakuya.stopUsed = true; sakuya.abilityPause = 40; TimeStopRuntime.startMob(sakuya); ownership(); }
			else if (TimeStopRuntime.owner == null && !SlowTimeRuntime.active()) {
				// The slowdown roll runs once every 20 eligible ticks, with a fresh random value
				// each time.
				if (++sakuya.slowRollTicks >= 20) {
					sakuya.slowRollTicks = 0;
					if (CombatTactics.slowRoll(sakuya, Math.random())) { sakuya.slowUsed = true; sakuya.slowRecovery = 0; SlowTimeRuntime.startMob(sakuya); ownership(); }
				}
			}
		}
	}

	/**
	 * Compares identity, so only the mob that controller() resolves to ends its effects here.
	 */
	private static void endIfOwned(SakuyaEntity sakuya) { if (controller() == sakuya) endOwned(sakuya); }

	/**
	 * An empty history becomes one current sample, and a short one is padded by repeating its
	 * oldest sample to HISTORY_TICKS + 1 frames. The list is then reversed so the newest frame
	 * comes first. For example, with HISTORY_TICKS 3, samples [A,B] pad to [A,A,A,B] and rewind to
	 * [B,A,A,A].
	 */
	static void startRecall(SakuyaEntity sakuya) {
		ArrayList<RecallRuntime.Sample> frames = new ArrayList<>(sakuya.history); if (frames.isEmpty()) frames.add(RecallRuntime.capture(sakuya));
		while (frames.size() < RecallRuntime.HISTORY_TICKS + 1) frames.add(0, frames.get(0)); Collections.reverse(frames); sakuya.rewind = List.copyOf(frames); sakuya.recallTick = 0; sakuya.m_21573_().m_26573_(); sakuya.m_20256_(Vec3.f_82478_); TimeStopNetwork.recall(sakuya.m_20148_(), sakuya.rewind); sakuya.m_5496_(SakuyaContent.RECALL_SOUND.get(), 0.7f, 1f);
	}

	/**
	 * Each tick places the mob at the rewind sampled at fraction recallTick / PLAYBACK_TICKS. On
	 * the last tick it lands, restores or cleanses status, resets the recall state, pauses
	 * abilities for 60 ticks and may reopen a far fight.
	 */
	private static void advanceRecall(SakuyaEntity sakuya) {
		RecallRuntime.Sample frame = RecallRuntime.sample(sakuya.rewind, ++sakuya.recallTick / (double) RecallRuntime.PLAYBACK_TICKS); sakuya.m_6034_(frame.x(), frame.y(), frame.z()); sakuya.m_20256_(Vec3.f_82478_); sakuya.f_19789_ = 0;
		// Only the final playback tick reaches the landing logic below.
		if (sakuya.recallTick < RecallRuntime.PLAYBACK_TICKS) return;
		// Status and health always come from the oldest frame, even if a newer frame is chosen for
		// position.
		RecallRuntime.Sample finalFrame = sakuya.rewind.get(RecallRuntime.HISTORY_TICKS);
		// The search goes from the oldest frame toward the newest; if no frame is clear, the mob
		// stays where playback left it.
		for (int index = RecallRuntime.HISTORY_TICKS; index >= 0; index--) { RecallRuntime.Sample candidate = sakuya.rewind.get(index); if (RecallRuntime.clear(sakuya, candidate)) { sakuya.m_6034_(candidate.x(), candidate.y(), candidate.z()); break; } }
		// A status recall only cleanses. A health recall restores the old status and clamps health
		// to between 0.5 and max, so a stored 0 becomes 0.5.
		if (sakuya.statusRecall) { StatusRecall.cleanse(sakuya); sakuya.statusRecall = false; }
		else { RecallRuntime.restoreStatus(sakuya, finalFrame.status()); sakuya.m_21153_(Math.min(sakuya.m_21233_(), Math.max(0.5f, finalFrame.health()))); }
		sakuya.recallTick = -1; sakuya.rewind = null; sakuya.history.clear(); sakuya.abilityPause = 60;
		LivingEntity target = sakuya.m_5448_();
		// A valid target more than 40 blocks away (1600 = 40²) gets a fresh far opening.
		if (target instanceof ServerPlayer player && sakuya.validTarget(player) && SakuyaEntity.distanceSqr(sakuya, player) > 1600) { sakuya.openingPending = true; sakuya.farIntro = true; sakuya.pendingAttacker = player.m_20148_(); sakuya.introDelay = 0; }
		// The empty frame list tells clients that the rewind is over.
		TimeStopNetwork.recall(sakuya.m_20148_(), List.of());
	}

}
