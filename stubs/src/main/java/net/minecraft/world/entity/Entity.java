// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.server.ServerLifecycleHooks;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    public final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_; // previous tick position (xo, yo, zo)
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
    private float yRot, xRot;
    public float f_19859_, f_19860_; // yRotO, xRotO
    private Vec3 velocity = Vec3.f_82478_;
    public float f_19789_; // fall distance
    public int f_19802_; // invulnerable time
    public boolean f_19864_; // hurt marked (velocity to be sent)
    public int tickCount;
    public boolean sneaking;
    protected int fireTicks;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private static final DamageSources SOURCES = new DamageSources();

    protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public Level m_9236_() { return level; }
    public UUID m_20148_() { return uuid; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel ? ServerLifecycleHooks.getCurrentServer() : null; }
    public DamageSources m_269291_() { return SOURCES; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20188_() { return y + eyeHeight(); }
    protected float eyeHeight() { return m_20206_() * 0.85F; }
    public float m_20205_() { return type == null ? 0 : type.width; }
    public float m_20206_() { return type == null ? 0 : type.height; }
    public AABB m_20191_() { return boxAt(x, y, z); }
    public AABB boxAt(double px, double py, double pz) {
        double w = m_20205_() / 2.0;
        return new AABB(px - w, py, pz - w, px + w, py + m_20206_(), pz + w);
    }
    public void m_6034_(double px, double py, double pz) { x = px; y = py; z = pz; }
    /** Teleport: moves there and resets the previous positions (no interpolation). */
    public void m_6021_(double px, double py, double pz) {
        m_6034_(px, py, pz);
        f_19854_ = f_19790_ = px; f_19855_ = f_19791_ = py; f_19856_ = f_19792_ = pz;
    }
    public Vec3 m_20184_() { return velocity; }
    public void m_20256_(Vec3 v) { velocity = v; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float v) { yRot = v; }
    public void m_146926_(float v) { xRot = v; }
    public Vec3 m_20154_() {
        double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }

    public boolean m_6144_() { return sneaking; }
    public boolean m_5833_() { return false; }
    public boolean m_20069_() { return !level.m_6425_(blockPos(y)).m_76178_(); }
    public boolean m_20096_() {
        BlockPos below = blockPos(y - 1.0E-3);
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }
    private BlockPos blockPos(double py) { return new BlockPos((int) Math.floor(x), (int) Math.floor(py), (int) Math.floor(z)); }
    public int m_20094_() { return fireTicks; }
    public void m_7311_(int ticks) { fireTicks = ticks; }
    public void m_8127_() {} // no vehicles in the stand-in: nothing to stop riding

    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public void m_146870_() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.entityRemoved(this);
    }

    /**
     * Plays nothing in this stub, while Minecraft's Entity plays the sound at the entity's
     * position unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    public ItemEntity m_19998_(ItemLike item) { return spawnAtLocation(new ItemStack(item)); }
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        // Unlike Minecraft, this stub sets no pickup delay on the drop.
        ItemEntity drop = new ItemEntity(level, x, y, z, stack);
        return level.m_7967_(drop) ? drop : null;
    }

    /** One tick: remember old position/rotation, then move by the velocity. */
    public void m_8119_() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        tickCount++;
        if (f_19802_ > 0) f_19802_--;
        // Moves by the velocity with no collision or drag, while Minecraft's base Entity tick
        // moves nothing and leaves movement to subclasses.
        m_6034_(x + velocity.f_82479_, y + velocity.f_82480_, z + velocity.f_82481_);
    }

    public CompoundTag getPersistentData() { return persistentData == null ? persistentData = new CompoundTag() : persistentData; }

    /** Host save: position, motion, rotation, UUID, fire, Forge data, then the subclass data. */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128359_("id", type == null ? "" : type.id);
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        tag.m_128347_("VX", velocity.f_82479_); tag.m_128347_("VY", velocity.f_82480_); tag.m_128347_("VZ", velocity.f_82481_);
        tag.m_128347_("Yaw", yRot); tag.m_128347_("Pitch", xRot);
        tag.m_128356_("UUIDMost", uuid.getMostSignificantBits()); tag.m_128356_("UUIDLeast", uuid.getLeastSignificantBits());
        tag.m_128405_("Fire", fireTicks);
        tag.m_128347_("FallDistance", f_19789_);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("X")) m_6021_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128441_("VX")) velocity = new Vec3(tag.m_128459_("VX"), tag.m_128459_("VY"), tag.m_128459_("VZ"));
        if (tag.m_128441_("Yaw")) { f_19859_ = yRot = (float) tag.m_128459_("Yaw"); f_19860_ = xRot = (float) tag.m_128459_("Pitch"); }
        if (tag.m_128441_("UUIDMost")) uuid = new UUID(tag.m_128454_("UUIDMost"), tag.m_128454_("UUIDLeast"));
        fireTicks = tag.m_128451_("Fire");
        f_19789_ = (float) tag.m_128459_("FallDistance");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }
    public void m_7380_(CompoundTag tag) {}
    public void m_7378_(CompoundTag tag) {}

    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
