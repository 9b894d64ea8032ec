// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) { this.list = List.copyOf(list); }

    public List<String> getList() { return list; }
}
