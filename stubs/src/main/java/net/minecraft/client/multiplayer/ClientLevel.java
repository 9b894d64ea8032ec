// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of the world: the entities the client knows. */
public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    public Iterable<Entity> m_104735_() { return entities(); }
}
