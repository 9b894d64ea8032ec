// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
