/*
 * Builds the server command tree under "sakuya" and sends each subcommand to a handler that edits
 * SakuyaSettings values, saves the spec and replies through message. A power index from 0 to 3
 * (time stop, slowdown, speed-up, recall) flows from ability through option into set, which picks
 * the matching config values by the same index. Turning a cooldown off, or setting it to 0, also
 * calls clear, which passes that index to WatchPowers.clear for each ServerPlayer the source
 * lists. The settings branch only reads the same values and prints them.
 */
package dev.talmevia;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class SakuyaCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // All branches hang off one root that is registered once at the end; settings has no
        // requires predicate, while spawn, cooldowns and the four ability branches each pass 2 to
        // it.
        var root = Commands.m_82127_("sakuya");
        root.then(Commands.m_82127_("spawn").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("entity").executes(context -> spawn(context.getSource()))));
        root.then(Commands.m_82127_("settings").executes(context -> show(context.getSource())));
        // The number is the power index used later by set, clear and the reply text, so the order
        // 0 to 3 here must match the ternary chains in set.
        root.then(ability("timestop", 0));
        root.then(ability("slowdown", 1));
        root.then(ability("speedup", 2));
        root.then(ability("recall", 3));
        root.then(Commands.m_82127_("cooldowns").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("on").executes(context -> allCooldowns(context.getSource(), true)))
                .then(Commands.m_82127_("off").executes(context -> allCooldowns(context.getSource(), false))));
        event.getDispatcher().register(root);
    }

    /**
     * Places one new SakuyaEntity at the source's position and returns 1 if the level call accepts
     * it, or 0 with the one-per-save message if it returns false.
     */
    private static int spawn(CommandSourceStack source) {
        var level = source.m_81372_();
        var sakuya = new SakuyaEntity(SakuyaContent.SAKUYA_ENTITY.get(), level);
        var position = source.m_81371_();
        sakuya.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        if (level.m_7967_(sakuya)) {
            return message(source,
                    "Summoned Sakuya Izayoi.", 1);
        }
        return message(source,
                "Could not summon Sakuya. Only one Sakuya may exist in this world save, including unloaded chunks.", 0);
    }

    /**
     * Adds one option branch per allowed setting, e.g. time stop (0) gets duration, cooldown and
     * minimumcooldown, slowdown and speed-up get duration and cooldown, and recall (3) fails the
     * second clause for duration, leaving cooldown only.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> ability(String id, int power) {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_(id)
                .requires(source -> source.m_6761_(2));
        for (String option : new String[]{"duration", "cooldown", "minimumcooldown"}) {
            // Only time stop has a minimum cooldown; recall has no duration
            if ((power == 0 || !option.equals("minimumcooldown")) && (power != 3 || !option.equals("duration"))) {
                builder.then(option(option, power));
            }
        }
        return builder;
    }

    /**
     * The value is a single word, so numbers and the keywords infinite, on and off all reach set
     * as raw text; the suggestions are hints only and do not limit what can be typed.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> option(String id, int power) {
        return Commands.m_82127_(id).then(Commands.m_82129_("value", StringArgumentType.word())
                .suggests((context, suggestions) -> {
            if (id.equals("duration")) suggestions.suggest("infinite");
            if (id.equals("cooldown")) {
                suggestions.suggest("on");
                suggestions.suggest("off");
            }
            return suggestions.buildFuture();
        }).executes(context -> set(context.getSource(), power, id,
                StringArgumentType.getString(context, "value"))));
    }

    /**
     * The enabled flag is chosen by power index, and any index past 2 falls through to recall.
     */
    private static int set(CommandSourceStack source, int power, String option, String raw) {
        ForgeConfigSpec.BooleanValue enabled = power == 0 ? SakuyaSettings.STOP_ENABLED
                : power == 1 ? SakuyaSettings.SLOW_ENABLED
                        : power == 2 ? SakuyaSettings.FAST_ENABLED : SakuyaSettings.RECALL_ENABLED;
        // on or off only toggles the flag and keeps the stored seconds; turning it off also clears
        // the power's state for every listed player.
        if (option.equals("cooldown") && (raw.equalsIgnoreCase("on") || raw.equalsIgnoreCase("off"))) {
            enabled.set(raw.equalsIgnoreCase("on"));
            if (!enabled.get()) clear(source, power);
        } else {
            int value;
            try {
                // infinite becomes 0 only for duration; infinite given to a cooldown reaches
                // parseInt and fails, producing the whole-seconds message.
                value = raw.equalsIgnoreCase("infinite") && option.equals("duration") ? 0
                        : Integer.parseInt(raw);
            } catch (NumberFormatException error) {
                return message(source,
                        "Use whole seconds (1 to 1000000), infinite for durations, or on/off for cooldowns.", 0);
            }
            // Refuses negatives and values over 1000000; 0 passes for cooldown and
            // minimumcooldown, and for duration only when typed as infinite, so duration 0 is
            // refused while infinite stores 0.
            if (value < 0 || value > 1_000_000 || value == 0 && option.equals("duration")
                    && !raw.equalsIgnoreCase("infinite")) return message(source,
                    "Duration must be 1 to 1000000 seconds or infinite; cooldowns may also be 0.", 0);
            // Duration is never offered for power 3, so the last branch of this chain serves
            // speed-up.
            if (option.equals("duration")) {
                (power == 0 ? SakuyaSettings.STOP_SECONDS
                        : power == 1 ? SakuyaSettings.SLOW_SECONDS
                                : SakuyaSettings.FAST_SECONDS).set(value);
            } else if (option.equals("minimumcooldown")) {
                // Only the time stop branch offers minimumcooldown, so no power choice is needed
                // here.
                SakuyaSettings.STOP_MINIMUM.set(value);
            } else {
                (power == 0 ? SakuyaSettings.STOP_COOLDOWN
                        : power == 1 ? SakuyaSettings.SLOW_COOLDOWN
                                : power == 2 ? SakuyaSettings.FAST_COOLDOWN : SakuyaSettings.RECALL_COOLDOWN)
                        .set(value);
                // A numeric cooldown also drives the enabled flag, e.g. cooldown 30 stores 30 and
                // turns it on, while cooldown 0 turns it off and clears every player's state for
                // that power.
                enabled.set(value > 0);
                if (value == 0) clear(source, power);
            }
        }
        // The spec is saved after each accepted change; the reply echoes raw rather than the
        // parsed number, so infinite appears as typed.
        SakuyaSettings.SPEC.save();
        return message(source,
                (power == 0 ? "Time stop "
                        : power == 1 ? "Slowdown " : power == 2 ? "Speed-up "
                                : "Recall ") + option + " = " + raw + ". Saved for this world. "
                        + "Duration changes apply to the next activation."
                , 1);
    }

    /**
     * Calls WatchPowers.clear with this power for each ServerPlayer in the list reached from the
     * source.
     */
    private static void clear(CommandSourceStack source, int power) {
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            WatchPowers.clear(player, power);
        }
    }

    /**
     * Flips all four enabled flags together but leaves the stored seconds alone, so on brings back
     * the earlier numbers; off also clears every power from 0 to 3.
     */
    private static int allCooldowns(CommandSourceStack source, boolean value) {
        SakuyaSettings.STOP_ENABLED.set(value);
        SakuyaSettings.SLOW_ENABLED.set(value);
        SakuyaSettings.FAST_ENABLED.set(value);
        SakuyaSettings.RECALL_ENABLED.set(value);
        if (!value) for (int power = 0; power < 4; power++) clear(source, power);
        SakuyaSettings.SPEC.save();
        return message(source,
                "Sakuya cooldowns " + (value ? "on" : "off") + ". Saved for this world."
                , 1);
    }

    /**
     * 0 is how an infinite duration is stored, e.g. 0 prints infinite and 15 prints 15s.
     */
    private static String seconds(int value) {
        return value == 0 ? "infinite" : value + "s";
    }

    private static int show(CommandSourceStack source) {
        message(source, "Sakuya settings:", 1);
        message(source,
                "• Time stop duration: " + seconds(SakuyaSettings.STOP_SECONDS.get()), 1);
        message(source, "• Slowdown duration: " + seconds(SakuyaSettings.SLOW_SECONDS.get())
                + " (selected factor; default 4x)"
                , 1);
        message(source,
                "• Speed-up duration: " + seconds(SakuyaSettings.FAST_SECONDS.get())
                        + " (selected factor; default 4x)",
                1);
        // Time stop prints a range from the smaller of minimum and cooldown up to cooldown, e.g.
        // minimum 40 with cooldown 30 prints 30–30s.
        message(source, "• Time stop cooldown: " + (SakuyaSettings.STOP_ENABLED.get()
        ? Math.min(SakuyaSettings.STOP_MINIMUM.get(), SakuyaSettings.STOP_COOLDOWN.get()) + "–"
                + SakuyaSettings.STOP_COOLDOWN.get() + "s"
                : "off")
                , 1);
        message(source, "• Slowdown cooldown: " + (SakuyaSettings.SLOW_ENABLED.get()
        ? SakuyaSettings.SLOW_COOLDOWN.get() + "s"
                : "off")
                , 1);
        message(source, "• Speed-up cooldown: " + (SakuyaSettings.FAST_ENABLED.get()
        ? SakuyaSettings.FAST_COOLDOWN.get() + "s"
                : "off")
                , 1);
        // Only this last reply's result, 1, becomes the command's return value; the earlier
        // message results are dropped.
        return message(source, "• Recall cooldown: " + (SakuyaSettings.RECALL_ENABLED.get()
        ? SakuyaSettings.RECALL_COOLDOWN.get() + "s"
                : "off")
                , 1);
    }

    /**
     * Sends the text to the source with false as the second argument and hands back result,
     * letting each handler reply and report 1 or 0 in one statement.
     */
    private static int message(CommandSourceStack source, String text, int result) {
        source.m_288197_(() -> Component.m_237113_(text), false);
        return result;
    }
}
