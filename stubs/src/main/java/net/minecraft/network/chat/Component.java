// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: a literal's text, a translatable's key (no language files on this host). */
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true); }
}
