// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (!token.matches("[0-9A-Za-z_.+-]+")) throw new CommandSyntaxException("Invalid word: " + token);
        return token;
    }
}
