// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** A logged-in player on the server; permission level 4 (the owner of the world) unless the host lowers it. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) { super(level, uuid, name); this.server = server; }

    /** Host (a right-click on an entity): EntityInteractSpecific, then EntityInteract; a canceled one ends it with its result. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent event = new PlayerInteractEvent.EntityInteractSpecific(this, hand, target, Vec3.f_82478_);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** Host (a right-click with an item): the item's m_7203_; the hand then holds the stack it returned. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    public CommandSourceStack m_20203_() { return new CommandSourceStack(server, (ServerLevel) m_9236_(), m_20182_(), permissionLevel, this, getScoreboardName()); }
}
