// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }


    @Override
    public String getString() { return text; }

    /**
     * The real toString shows contents, not bare text.
     */
    @Override
    public String toString() { return text; }
}
