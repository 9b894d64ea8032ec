// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one space-separated token of a command line. */
public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
