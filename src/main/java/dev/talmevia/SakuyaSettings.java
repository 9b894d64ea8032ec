/*
 * Defines the config for the durations and cooldowns of time stop, slowdown, speed-up and recall,
 * and converts seconds to ticks for callers. Every cooldown getter first runs a one-time migration
 * that lowers values still at the previous defaults. The migration is guarded by a persisted
 * version field and by a static flag that is reset on each server start. A disabled cooldown reads
 * as 0 ticks.
 */
package dev.talmevia;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class SakuyaSettings {
	public static final ForgeConfigSpec SPEC;
	/**
	 * Persisted marker: 0 means the defaults are not yet migrated, 1 means the migration is done.
	 */
	private static final ForgeConfigSpec.IntValue COOLDOWN_RULES_VERSION;
	/**
	 * Per-server guard so the version check runs once; started() clears it.
	 */
	private static boolean cooldownsMigrated;
	public static final ForgeConfigSpec.IntValue STOP_SECONDS, SLOW_SECONDS, STOP_COOLDOWN, STOP_MINIMUM,
		SLOW_COOLDOWN, FAST_COOLDOWN, FAST_SECONDS, RECALL_COOLDOWN;
	public static final ForgeConfigSpec.BooleanValue STOP_ENABLED, SLOW_ENABLED, FAST_ENABLED, RECALL_ENABLED;

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		STOP_SECONDS = builder.comment("Fully stopped duration in seconds. 0 means infinite; select Time Stop again in the watch menu to resume.")
			.defineInRange("timeStopSeconds", 150, 0, 1_000_000);
		SLOW_SECONDS = builder.comment("Slowdown duration in seconds. 0 means infinite; select Slow Down again to end.")
			.defineInRange("slowdownSeconds", 60, 0, 1_000_000);
		STOP_COOLDOWN = builder.comment("Maximum time-stop cooldown in seconds. Cooldown equals time actually stopped, clamped to the minimum and maximum.")
			.defineInRange("watchCooldownMaximumSeconds", 150, 0, 1_000_000);
		STOP_MINIMUM = builder.comment("Minimum time-stop cooldown in seconds, including stops ended early.")
			.defineInRange("watchCooldownMinimumSeconds", 60, 0, 1_000_000);
		FAST_SECONDS = builder.comment("Speed-up duration in seconds; 0 means infinite. Uses its own cooldown.")
			.defineInRange("speedupSeconds", 60, 0, 1_000_000);
		SLOW_COOLDOWN = builder.defineInRange("independentSlowdownCooldownSeconds", 60, 0, 1_000_000);
		FAST_COOLDOWN = builder.defineInRange("speedupCooldownSeconds", 60, 0, 1_000_000);
		RECALL_COOLDOWN = builder.defineInRange("recallCooldownSeconds", 90, 0, 1_000_000);
		RECALL_ENABLED = builder.define("recallCooldownEnabled", true);
		STOP_ENABLED = builder.define("timeStopCooldownEnabled", true);
		SLOW_ENABLED = builder.define("slowdownCooldownEnabled", true);
		FAST_ENABLED = builder.define("speedupCooldownEnabled", true);
		// The range 0–1 allows only the single migration step.
		COOLDOWN_RULES_VERSION = builder.comment("Internal cooldown-default migration version.")
			.defineInRange("cooldownRulesVersion", 0, 0, 1);
		SPEC = builder.build();
	}

	/**
	 * 0 seconds maps to -1, the infinite marker; 150 s gives 3000 ticks, and even 1,000,000 s
	 * gives 20,000,000, which fits in an int.
	 */
	public static int durationTicks(int seconds) { return seconds == 0 ? -1 : seconds * 20; }
	// Replaces the old default cooldowns with the new ones once, if the user never changed them
	private static synchronized void migrateCooldownDefaults() {
		if (cooldownsMigrated) return;
		// Only exact old defaults are replaced, so user-chosen values survive: a maximum of 300
		// becomes 150, but 299 stays.
		if (COOLDOWN_RULES_VERSION.get() == 0) {
			if (STOP_COOLDOWN.get() == 300) STOP_COOLDOWN.set(150);
			if (STOP_MINIMUM.get() == 120) STOP_MINIMUM.set(60);
			if (SLOW_COOLDOWN.get() == 120) SLOW_COOLDOWN.set(60);
			if (FAST_COOLDOWN.get() == 120) FAST_COOLDOWN.set(60);
			if (RECALL_COOLDOWN.get() == 180) RECALL_COOLDOWN.set(90);
			// The version is set and saved even when no value changed, so this config is never
			// checked again.
			COOLDOWN_RULES_VERSION.set(1);
			SPEC.save();
		}
		cooldownsMigrated = true;
	}
	// The world's config is loaded now: migrate it before a command or power reads or sets its cooldowns
	@SubscribeEvent public static void started(ServerStartedEvent event) { cooldownsMigrated = false; migrateCooldownDefaults(); }
	/**
	 * The actual stopped time is capped at the maximum but never goes below the minimum, which is
	 * itself capped at the maximum. With a 150 s maximum and a 60 s minimum, 0 ticks gives 1200,
	 * 2000 gives 2000 and 5000 gives 3000.
	 */
	public static int stopCooldown(long actualTicks, int intendedTicks) {
		migrateCooldownDefaults();
		if (!STOP_ENABLED.get()) return 0;
		int maximum = STOP_COOLDOWN.get() * 20;
		int minimumTicks = STOP_MINIMUM.get() * 20;
		// Clamping as a long before the int cast keeps huge or negative actualTicks in range.
		int accounting = (int) Math.min(maximum, Math.max(0L, actualTicks));
		return Math.max(Math.min(maximum, minimumTicks), accounting);
	}
	/**
	 * Returns seconds × 20 (60 s gives 1200 ticks), or 0 when that cooldown is disabled.
	 */
	public static int slowCooldown() { migrateCooldownDefaults(); return SLOW_ENABLED.get() ? SLOW_COOLDOWN.get() * 20 : 0; }
	public static int fastCooldown() { migrateCooldownDefaults(); return FAST_ENABLED.get() ? FAST_COOLDOWN.get() * 20 : 0; }
	public static int recallCooldown() { migrateCooldownDefaults(); return RECALL_ENABLED.get() ? RECALL_COOLDOWN.get() * 20 : 0; }
}
