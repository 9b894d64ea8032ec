/*
 * Defines the Sakuya mob: a pathfinding mob with fixed hand items, fixed combat attributes,
 * persisted ability flags, and teleports that must pass visibility and placement checks. Most
 * fields are package-visible counters and flags that other classes such as TimeStopRuntime,
 * CombatReactions and SakuyaMobRuntime read or change. On each tick, the inner Combat goal first
 * validates the target and stops if any cast, intro or recall is running. It then either chases or
 * circles the target, and finally strikes in melee within 2.5 blocks or throws one to three knives
 * within 20 blocks.
 */
package dev.talmevia;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SakuyaEntity extends PathfinderMob {
	boolean homeKnown;
	boolean returnHomePending;
	double homeX;
	double homeY;
	double homeZ;
	int statusRecallCooldown;
	int combatTeleportTimer = 100;
	int routineTeleportCooldown;
	boolean watchStopCountered;
	boolean stopAfterRecall;
	boolean statusRecall;
	boolean farIntro;
	int introDelay;
	int introWait;
	int specialClock;
	int waveCooldown;
	int waveCheck;
	int openingTicks;
	int slowRollTicks;
	int slowRecovery;
	int nearSlowTicks;
	int slowWindow;
	int windowDelay = 100;
	int movePatternTicks;
	int rangedTicks;
	int stuckTicks;
	int volleyNeeded;
	double orbitDirection = 1;
	double lastMoveX;
	double lastMoveZ;
	boolean openingPending;
	boolean shieldStrike;
	boolean meleeStyle;
	UUID nearSlowOwner;
	UUID pendingAttacker;
	/**
	 * Holds the UUIDs of players who count as valid targets; validTarget rejects any player
	 * missing from this set.
	 */
	final Set<UUID> provoked = new HashSet<>();
	boolean combatSpeed;
	boolean movementInitialized;
	int stasisCooldown;
	int regenTick;
	int sinceDamage;
	int attackRest;
	int styleTick;
	int forceMelee;
	int shieldHits;
	int nearStopTicks;
	int volleyClock;
	int volleyIndex;
	boolean behindPending;
	boolean regenCatchUsed;
	boolean volleyStarted;
	boolean volleyLethal;
	UUID nearStopOwner;
	UUID shieldTarget;
	boolean slowUsed;
	boolean stopUsed;
	boolean recallUsed;
	int quietTicks;
	int abilityPause;
	int overrideLock;
	/**
	 * A value of -1 means no recall is running; Combat skips its whole tick while the value is
	 * zero or more.
	 */
	int recallTick = -1;
	List<RecallRuntime.Sample> rewind;
	final ArrayDeque<RecallRuntime.Sample> history = new ArrayDeque<>();

	public SakuyaEntity(EntityType<? extends SakuyaEntity> type, Level world) {
		super(type, world);
		f_21364_ = 6000;
		m_21530_();
		m_8061_(EquipmentSlot.MAINHAND, new ItemStack(SakuyaContent.KNIFE.get()));
		m_8061_(EquipmentSlot.OFFHAND, new ItemStack(SakuyaContent.WATCH.get()));
		// Both hand slots get a drop chance of 0.0; the watch is dropped by the explicit call in
		// the loot override instead.
		m_21409_(EquipmentSlot.MAINHAND, 0.0F);
		m_21409_(EquipmentSlot.OFFHAND, 0.0F);
	}
	/**
	 * The health, armor and toughness values here (50, 20 and 8) are the same ones m_7378_ forces
	 * back onto loaded entities.
	 */
	public static AttributeSupplier attributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 50.0D)
				.m_22268_(Attributes.f_22279_, 0.30)
				.m_22268_(Attributes.f_22277_, 32.0D)
				.m_22268_(Attributes.f_22281_, 1.0D)
				.m_22268_(Attributes.f_22284_, 20.0D)
				.m_22268_(Attributes.f_22285_, 8.0D).m_22265_();
	}
	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(0, new FloatGoal(this));
		f_21345_.m_25352_(1, new Combat());
		f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.55));
		f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
		f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Mob.class, true, target -> target instanceof Enemy));
	}
	@Override
	protected void m_7472_(DamageSource source, int looting, boolean byPlayer) {
		super.m_7472_(source, looting, byPlayer);
		m_19998_(SakuyaContent.WATCH.get());
		m_19998_(SakuyaContent.MUSIC_DISC.get());
	}
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		EncounterState.saveHome(this, tag);
		// Flags are stored as 1 or 0 integers under keys that m_7378_ must read with the same
		// spelling.
		tag.m_128405_("SakuyaSlowUsed", slowUsed ? 1 : 0);
		tag.m_128405_("SakuyaStopUsed", stopUsed ? 1 : 0);
		tag.m_128405_("SakuyaRecallUsed", recallUsed ? 1 : 0);
		tag.m_128405_("SakuyaQuiet", quietTicks);
		tag.m_128405_("SakuyaOverrideLock", overrideLock);
	}
	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		EncounterState.loadHome(this, tag);
		AttributeInstance health = m_21051_(Attributes.f_22276_);
		if (health != null) {
			float maximum = m_21233_();
			float current = m_21223_();
			// Loading resets the base maximum to 50 whatever was saved.
			health.m_22100_(50.0D);
			// Rescale current health proportionally when the stored maximum was lower.
			if (maximum < 50.0F) m_21153_(Math.min(50.0F, current * 50.0F / Math.max(1.0F, maximum)));
		}
		AttributeInstance armor = m_21051_(Attributes.f_22284_); if (armor != null) armor.m_22100_(20.0D);
		AttributeInstance toughness = m_21051_(Attributes.f_22285_);
		if (toughness != null) toughness.m_22100_(8.0D);
		// Keys missing from an older save read as 0, so that entity loads with all abilities
		// unused and no quiet or lock time.
		slowUsed = tag.m_128451_("SakuyaSlowUsed") != 0;
		stopUsed = tag.m_128451_("SakuyaStopUsed") != 0;
		recallUsed = tag.m_128451_("SakuyaRecallUsed") != 0;
		quietTicks = tag.m_128451_("SakuyaQuiet");
		overrideLock = tag.m_128451_("SakuyaOverrideLock");
	}
	public static double distanceSqr(Entity entity, Entity target) {
		double x = entity.m_20185_() - target.m_20185_(), y = entity.m_20186_() - target.m_20186_(), z = entity.m_20189_() - target.m_20189_();
		return x * x + y * y + z * z;
	}
	public boolean validTarget(LivingEntity target) {
		// A target must be alive and in the same level. A player must also be provoked and outside
		// both excluded modes, while any other entity must be within 40 blocks (1600 is 40
		// squared).
		return target != null && target.m_6084_() && target.m_9236_() == m_9236_() && (
				target instanceof Player player ? provoked.contains(player.m_20148_()) && !player.m_7500_() && !player.m_5833_()
				: distanceSqr(this, target) <= 1600.0D);
	}
	@Override
	public boolean m_20984_(double x, double y, double z, boolean particles) {
		// A destination that CombatTactics does not consider out of view is refused before any
		// teleport work starts.
		if (!CombatTactics.outOfView(this, x, z)) return false;
        // The teleport is only announced on the server; on the client, the super call runs without
        // it.
        if (!m_9236_().f_46443_) TimeStopRuntime.startTeleport(this);
		boolean teleported = super.m_20984_(x, y, z, particles);
		if (teleported) {
            // The 60-tick routine cooldown and the hold call run only when the super call reports
            // success.
            routineTeleportCooldown = 60;
            TimeStopRuntime.holdTeleport(this);
        }
		return teleported;
	}
	public boolean teleportAt(double x, double y, double z) {
		if (!CombatTactics.outOfView(this, x, z)) return false;
		// Shifting right by 4 turns block coordinates into chunk coordinates, so an unloaded
		// destination chunk refuses the teleport.
		if (!m_9236_().m_7232_((int)Math.floor(x) >> 4, (int)Math.floor(z) >> 4)
				|| !CombatHazards.safe(m_9236_(), x, y, z)) return false;
		// The current bounding box is shifted by the move offset so the destination is checked for
		// collisions before the mob is moved.
		AABB box = m_20191_();
		double dx = x - m_20185_(), dy = y - m_20186_(), dz = z - m_20189_();
		if (!m_9236_().m_45756_(this, new AABB(box.f_82288_ + dx, box.f_82289_ + dy, box.f_82290_ + dz,
				box.f_82291_ + dx, box.f_82292_ + dy, box.f_82293_ + dz))) return false;
        TimeStopRuntime.startTeleport(this);
		m_6021_(x, y, z);
		// Velocity and fall distance are cleared after the jump, so no momentum or fall damage
		// carries over from the old position.
		m_20256_(Vec3.f_82478_); f_19789_ = 0;
        routineTeleportCooldown = 60;
        TimeStopRuntime.holdTeleport(this);
		return true;
	}
	static void spreadDefaultKnife(KnifeEntity knife, double dx, double dy, double dz, int index, int count) {
		// center places each knife symmetrically about the middle of the volley. With count 3,
		// index 0, 1 and 2 give -1, 0 and 1.
		double horizontal = Math.sqrt(dx * dx + dz * dz), center = index - (count - 1) / 2.0;
		if (horizontal > 1.0E-6 && count > 1) {
			// (dz, -dx)/horizontal is a unit vector perpendicular to the aim. Each step of center
			// shifts the knife 0.25 blocks sideways along it.
			double sideX = dz / horizontal, sideZ = -dx / horizontal, side = center * 0.25;
			knife.m_6034_(knife.m_20185_() + sideX * side, knife.m_20186_(), knife.m_20189_() + sideZ * side);
			// The aim is also rotated about the vertical by 6 degrees per step of center, so the
			// knives fan out. A single knife, or an aim with almost no horizontal part, skips both
			// the offset and the rotation.
			double angle = Math.toRadians(center * 6.0), cos = Math.cos(angle), sin = Math.sin(angle);
			double rotatedX = dx * cos + dz * sin;
			dz = dz * cos - dx * sin;
			dx = rotatedX;
		}
		// The upward term grows with horizontal distance (12% of it) to give farther throws more
		// lift.
		knife.m_6686_(dx, dy + horizontal * 0.12, dz, 1.8F, 1.2F);
	}

	private final class Combat extends Goal {
		int attackDelay;
		int moveDelay;

		Combat() {
			// MOVE and LOOK keep lower-priority goals that need these flags from running while
			// combat is active.
			m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}
		@Override
		public boolean m_8036_() {
			return validTarget(m_5448_());
		}
		@Override
		public boolean m_8045_() {
			return m_8036_();
		}
		@Override
		public boolean m_183429_() {
			// Returning true makes tick run every game tick, which the per-tick countdowns below
			// rely on.
			return true;
		}
		@Override
		public void m_8041_() {
			// Stopping navigation when the goal ends leaves no stale chase or orbit path behind.
			m_21573_().m_26573_();
		}
		@Override
		public void m_8037_() {
			LivingEntity target = m_5448_();
			if (!validTarget(target) || SakuyaEntity.this.recallTick >= 0 || openingPending || introWait > 0
					|| introDelay > 0 || CombatReactions.busy(SakuyaEntity.this)
					|| CombatSpecials.casting(SakuyaEntity.this)
					|| MobStasis.casting(SakuyaEntity.this)) return;
			// During a time stop owned by this Sakuya, the tick only continues while an assault is
			// running and no cutscene is playing.
			if (TimeStopRuntime.serverStopped()
					&& Objects.equals(TimeStopRuntime.owner, m_20148_())
					&& (TimeStopRuntime.cutscene || !SakuyaMobRuntime.assault(SakuyaEntity.this, target)))
				return;
			if (attackDelay > 0) attackDelay--;
			m_21563_().m_24960_(target, 30, 30);
			double distanceSqr = distanceSqr(SakuyaEntity.this, target);
			boolean knifeRain = SakuyaMobRuntime.assault(SakuyaEntity.this, target);
			// magic is the general go-ahead to attack. Against non-players it also waits for
			// stasisCooldown to expire; melee is this go-ahead plus a forced or chosen melee
			// style.
			boolean magic = attackRest <= 0 && openingTicks <= 0 && rangedTicks <= 0
					&& (target instanceof Player || stasisCooldown <= 0);
			boolean melee = magic && (forceMelee > 0 || meleeStyle);
			// The path is refreshed at most every 5 ticks, and not at all while WaterEscape is
			// steering.
			if (--moveDelay <= 0 && !WaterEscape.seeking(SakuyaEntity.this)) {
				moveDelay = 5;
				if (melee) m_21573_().m_5624_(target, 1.25);
				else {
					// Circle around the target at a random radius.
					double angle = Math.atan2(m_20189_() - target.m_20189_(), m_20185_() - target.m_20185_())
							+ orbitDirection * (0.35 + Math.random() * 0.65);
					double radius = 6.0 + Math.random() * 4.0;
					if (CombatHazards.safe(m_9236_(), target.m_20185_() + Math.cos(angle) * radius,
							target.m_20186_(), target.m_20189_() + Math.sin(angle) * radius))
						m_21573_().m_26519_(target.m_20185_() + Math.cos(angle) * radius,
							target.m_20186_(), target.m_20189_() + Math.sin(angle) * radius,
							slowWindow > 0 ? 0.65 : 1.2);
				}
			}
			// Movement above still runs during these waits; only attacks need line of sight and
			// expired delays.
			if (attackRest > 0 || introWait > 0 || introDelay > 0 || attackDelay > 0
					|| !m_142582_(target)) return;
			if (target instanceof Player && TimeStopRuntime.serverStopped()
					&& Objects.equals(TimeStopRuntime.owner, m_20148_()) && !knifeRain) return;
			// 6.25 is 2.5 squared, so melee happens only within 2.5 blocks, and only when melee
			// style is on.
			if (distanceSqr <= 6.25 && magic && melee) {
				if (target instanceof Player && TimeStopRuntime.serverStopped()
						&& Objects.equals(TimeStopRuntime.owner, m_20148_()) && !knifeRain) return;
				m_6672_(InteractionHand.MAIN_HAND);
				m_7327_(target);
				attackDelay = knifeRain ? 12 : 20;
			} else if (!knifeRain && distanceSqr <= 400.0) {
				int count = 1 + (int) (Math.random() * 3);
				for (int i = 0; i < count; i++) {
					KnifeEntity knife = new KnifeEntity(m_9236_(), SakuyaEntity.this);
					knife.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
					knife.color = (int) (Math.random() * 3);
					double dx = target.m_20185_() - knife.m_20185_(), dz = target.m_20189_() - knife.m_20189_();
					spreadDefaultKnife(knife, dx, target.m_20188_() - 0.15 - knife.m_20186_(), dz, i, count);
					m_9236_().m_7967_(knife);
				}
				m_6672_(InteractionHand.MAIN_HAND);
				m_5496_(SoundEvents.f_11687_, 0.6F, 1.0F);
				// During the opening, throws repeat every 10 ticks instead of every 30.
				attackDelay = openingTicks > 0 ? 10 : 30;
			}
		}
	}
}
