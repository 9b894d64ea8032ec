/*
 * Supplies Sakuya's chat lines and reacts to server-side player deaths and respawns. say prefixes
 * a speaker tag to one random entry from a line table and hands it to the player.
 * replaceDeathMessage turns a death message ending in the fixed "shot by" suffix into a random
 * CHAT_DEATH line carrying the victim's name. The death handler works out whether a Sakuya killed
 * a server player and passes TimeStopNetwork.deathQuote either a random DEATH index or -1. The
 * respawn handler passes -1 unconditionally.
 */
package dev.talmevia;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class SakuyaDialogue {
	public static final String[] ENGAGE = {"Oh? You\u2019re approaching me?",
									"I still have some cleaning to do so let's make this quick."};
	public static final String[] DISTANT = {"I have all the time in the world to track you down you know.",
									"Did you think you'd be safe all the way over here?"};
	public static final String[] SLOW = {"Not quite my tempo.","Struggling to keep up?"};
	public static final String[] STOP = {"Did you really think that would work against me?"
									,"Just a poor imitation.","How annoying."};
	public static final String[] ESCAPE = {"Oh? How interesting\u2026"
									,"Please don\u2019t make my job more difficult...","Seriously?"};
	public static final String[] DEATH = {"My apologies, I may have infinite of it, but I don\u2019t like my time being wasted."
			,"Much preparations still need to be done, so I\u2019d appreciate it if you'd graciously give up."
			,"Watching you, I\u2019ve come to understand that heedlessness and bravery are very different things."
			,"Oh, are you done? With you out of the way I can finally get some more cleaning done."
			,"Because of you I have more cleaning to do..."
			,"I have to clean this up before the mistress notices."
			,"Maybe bring a bomb next time."
			,"Time will resume again, you will not."
			,"The mistress dislikes uninvited guests."};
	public static final String[] CHAT_DEATH = {"[Player] was turned into a pincushion by Sakuya",
			"[Player] couldn't graze that one",
			"[Player] underestimated the Perfect and Elegant Maid\u2122",
			"[Player] was politely asked to leave. With knives.",
			"[Player] became today's Scarlet Devil Mansion incident",
			"[Player] became another mess that Sakuya has to clean up"};
	/**
	 * The table must be non-empty, because nextInt(0) throws IllegalArgumentException; every table
	 * declared above has at least one entry.
	 */
	public static void say(Player player, String[] lines) {
		player.m_5661_(Component.m_237113_("<Sakuya Izayoi> "
				+ lines[ThreadLocalRandom.current().nextInt(lines.length)]), false);
	}
	/**
	 * The message is matched by its flattened text, not its structure. For example, "Alex was shot
	 * by Sakuya Izayoi" gives the victim "Alex", which might become "Alex couldn't graze that
	 * one". Any other message is returned unchanged, and a null message stays null.
	 */
	public static Component replaceDeathMessage(Component original) {
		if (original == null) return null;
		String text = plainText(original);
		String suffix = " was shot by Sakuya Izayoi";
		if (!text.endsWith(suffix)) return original;
		String victim = text.substring(0, text.length() - suffix.length());
		// A message made of the suffix alone leaves an empty name, so the original is kept rather
		// than producing a line with no player in it.
		if (victim.isEmpty()) return original;
		return Component.m_237113_(CHAT_DEATH[ThreadLocalRandom.current()
			.nextInt(CHAT_DEATH.length)].replace("[Player]", victim));
	}
	// Reads the plain text reflectively, falling back to toString() when the method is unavailable.
	private static String plainText(Component component) {
		try {
			return (String) component.getClass().getMethod("getString").invoke(component);
		} catch (ReflectiveOperationException e) {
			return component.toString();
		}
	}
	/**
	 * LOWEST priority places this after subscribers registered at higher priorities on the same
	 * event.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void death(LivingDeathEvent event) {
		// Only server players get a quote; deaths of any other entity are ignored.
		if (!(event.getEntity() instanceof ServerPlayer victim)) return;
		Entity killer = event.getSource().m_7639_();
		// When the source gives no causing entity but its direct entity is a projectile, the
		// projectile's owner lookup supplies the killer, so thrown knives still count as Sakuya
		// kills.
		if (killer == null && event.getSource().m_7640_() instanceof Projectile projectile)
			killer = projectile.m_19749_();
		// As a last resort, the victim's own m_21232_ result is tried, so a death whose source
		// names someone else still counts when that result is a Sakuya.
		if (!(killer instanceof SakuyaEntity) && victim.m_21232_() instanceof SakuyaEntity)
			killer = victim.m_21232_();
		// A Sakuya kill sends a valid index into DEATH; every other death sends -1, the same value
		// the respawn handler sends.
		if (killer instanceof SakuyaEntity)
			TimeStopNetwork.deathQuote(victim, ThreadLocalRandom.current().nextInt(DEATH.length));
		else TimeStopNetwork.deathQuote(victim, -1);
	}
	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer respawned)) return;
		TimeStopNetwork.deathQuote(respawned, -1);
    }
}
