// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.player;

/** Movement input of the local player: left and forward impulse, jumping. */
public class Input {
    public float f_108566_, f_108567_;
    public boolean f_108572_;
}
