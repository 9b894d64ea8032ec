// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public final class NetworkHooks {
    private NetworkHooks() {}

    /** The entity with its extra spawn data (written now when it has any). */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        FriendlyByteBuf additionalData = new FriendlyByteBuf();
        if (entity instanceof IEntityAdditionalSpawnData data) data.writeSpawnData(additionalData);
        return new SpawnEntity(entity, additionalData);
    }

    public record SpawnEntity(Entity entity, FriendlyByteBuf additionalData) implements Packet<ClientGamePacketListener> {
    }
}
