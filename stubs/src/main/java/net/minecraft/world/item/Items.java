// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

public final class Items {
    public static final Item f_42616_ = new Item(new Item.Properties());
}
