// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/** Entities by UUID, blocks as a plain map of positions (air elsewhere), day time and difficulty. All chunks are loaded. */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension")), new ResourceLocation("minecraft", "overworld"));
    public final boolean f_46443_;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public long dayTime;
    public Difficulty difficulty = Difficulty.NORMAL;

    protected Level(boolean clientSide) { f_46443_ = clientSide; }

    /** Adds the entity unless EntityJoinLevelEvent is canceled. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        // An entity whose UUID is already present replaces it here; the game's server level
        // refuses it.
        entities.put(entity.m_20148_(), entity);
        return true;
    }
    /** Host: called when an entity is removed; posts EntityLeaveLevelEvent. */
    public void entityRemoved(Entity entity) {
        if (entities.remove(entity.m_20148_()) != null) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }
    public List<Entity> entities() { return new ArrayList<>(entities.values()); }
    public Entity entity(UUID id) { return entities.get(id); }
    /** Host: ticks every entity that is still there. */
    public void tick() { for (Entity entity : entities()) if (!entity.m_213877_()) entity.m_8119_(); }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) found.add(type.cast(entity));
        return found;
    }

    public void setBlock(BlockPos pos, BlockState state) { if (state.m_60734_() == Blocks.AIR) blocks.remove(pos); else blocks.put(pos, state); }
    @Override public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.m_49966_()); }

    /** No solid block inside the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only blocks are checked, each solid one as a full cube; the game also checks entity
        // collision boxes and the world border.
        for (int x = (int) Math.floor(box.f_82288_); x < box.f_82291_; x++)
            for (int y = (int) Math.floor(box.f_82289_); y < box.f_82292_; y++)
                for (int z = (int) Math.floor(box.f_82290_); z < box.f_82293_; z++)
                    if (m_8055_(new BlockPos(x, y, z)).solid()) return false;
        return true;
    }

    /** The first solid block the segment enters, else a miss at its end. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        double[] best = null; BlockPos hit = null;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            if (!e.getValue().solid()) continue;
            BlockPos p = e.getKey();
            // Every solid block is a full unit cube here, whatever its shape, and the context's
            // block and fluid modes are ignored.
            double[] t = new AABB(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1).enter(from, to);
            if (t != null && (best == null || t[0] < best[0])) { best = t; hit = p; }
        }
        // A miss always faces UP here; the game's miss faces the direction nearest to the segment
        // reversed.
        if (best == null) return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
        Vec3 at = from.m_82549_(to.m_82546_(from).m_82490_(best[0]));
        Direction[] entered = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        return new BlockHitResult(at, entered[(int) best[1]], hit, false);
    }

    public boolean m_7232_(int chunkX, int chunkZ) { return true; }
    /**
     * Each call builds a new chunk; the game hands back the loaded one.
     */
    public LevelChunk m_6325_(int chunkX, int chunkZ) { return new LevelChunk(chunkX, chunkZ); }
    /**
     * Every level is the overworld here.
     */
    public ResourceKey<Level> m_46472_() { return f_46428_; }
    public Difficulty m_46791_() { return difficulty; }
    public long m_46468_() { return dayTime; }
    /** The sun's angle as a fraction of a turn: 0 at noon (day time 6000). */
    public float m_46942_(float partialTick) {
        double day = ((dayTime % 24000L) + partialTick) / 24000.0 - 0.25;
        day -= Math.floor(day);
        return (float) ((day * 2.0 + (0.5 - Math.cos(day * Math.PI) / 2.0)) / 3.0);
    }
}
