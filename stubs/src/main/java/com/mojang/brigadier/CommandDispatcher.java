// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Walks a command line token by token (single spaces between tokens) through the registered tree. */
public class CommandDispatcher<S> {
    public static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);


    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Runs the line's command and returns its result; unknown, forbidden or incomplete lines throw. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Splitting on single spaces makes every argument exactly one word and turns a doubled or
        // trailing space into an empty token, whereas Brigadier hands argument types a string
        // reader, so quoted or greedy string arguments there can span several words.
        String[] tokens = input.split(" ", -1);
        CommandNode<S> node = root;
        int end = 0;
        for (String token : tokens) {
            end += (end == 0 ? 0 : 1) + token.length();
            node = child(node, token, source, arguments, input.substring(0, end));
        }
        if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN + ": " + input + "<--[HERE]");
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Completions for the last token of a partial line: usable literals by prefix, argument suggestions. */
    public List<String> suggest(String input, S source) {
        String[] tokens = input.split(" ", -1);
        String last = tokens[tokens.length - 1];
        Map<String, Object> arguments = new HashMap<>();
        List<String> out = new ArrayList<>();
        try {
            CommandNode<S> node = root;
            for (int i = 0; i < tokens.length - 1; i++) node = child(node, tokens[i], source, arguments, input);
            for (CommandNode<S> c : node.getChildren()) {
                if (!c.canUse(source)) continue;
                if (c.isLiteral()) {
                    if (c.getName().startsWith(last)) out.add(c.getName());
                } else if (c.getCustomSuggestions() != null) {
                    out.addAll(c.getCustomSuggestions().getSuggestions(new CommandContext<>(source, input, arguments),
                            new SuggestionsBuilder(input, input.length() - last.length())).join().getList());
                }
            }
        } catch (CommandSyntaxException unknown) {
            out.clear();
        }
        return out;
    }

    private CommandNode<S> child(CommandNode<S> node, String token, S source, Map<String, Object> arguments, String read)
            throws CommandSyntaxException {
        CommandNode<S> literal = node.getChild(token);
        if (literal != null && literal.isLiteral() && literal.canUse(source)) return literal;
        boolean incorrect = false;
        for (CommandNode<S> c : node.getChildren()) {
            if (c.isLiteral() || !c.canUse(source)) continue;
            try {
                arguments.put(c.getName(), c.getType().parse(token));
                return c;
            } catch (CommandSyntaxException bad) {
                incorrect = true;
            }
        }
        throw new CommandSyntaxException((incorrect ? "Incorrect argument for command" : UNKNOWN) + ": " + read + "<--[HERE]");
    }
}
