// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A spawn egg for a registered mob type, with its two colours; used on a block, it adds a new mob on top of it. */
public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> type;
    private final int backgroundColor, highlightColor;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(props);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** Host: the egg in the hand used on the block at pos; the stack shrinks (outside creative) when the mob was added. */
    public InteractionResult useOn(Player player, InteractionHand hand, BlockPos pos) {
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        Mob mob = type.get().create(player.m_9236_());
        mob.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        if (!player.m_9236_().m_7967_(mob)) return InteractionResult.FAIL;
        ItemStack stack = player.m_21120_(hand);
        if (!player.m_7500_()) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
