// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server's overworld: its saved data lives in the world folder's data/ folder. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage storage = new DimensionDataStorage();
    /** Particles sent to the players, by type, as the host saw them. */
    public final List<ParticleOptions> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        storage.useFolder(server.getWorldFolder().resolve("data"));
    }

    public DimensionDataStorage m_8895_() { return storage; }
    public Iterable<Entity> m_8583_() { return entities(); }
    @Override public void tick() { dayTime++; super.tick(); }
    public void save() { storage.save(); }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(type);
        return server.m_6846_().m_11314_().size();
    }
}
