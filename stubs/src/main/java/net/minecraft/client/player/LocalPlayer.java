// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }
}
