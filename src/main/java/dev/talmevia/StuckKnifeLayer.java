/*
 * Draws a knife item on the player model for each entry from KnifeMarks.marks. Each knife is
 * placed relative to the model's f_102810_ part at the mark's offset, turned by its yaw and pitch,
 * and scaled to 0.8. Its CustomModelData is chosen from the mark's color.
 */
package dev.talmevia;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class StuckKnifeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public StuckKnifeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player, float swing, float amount, float partial, float age, float yaw, float pitch) {
        var marks = KnifeMarks.marks(player);
        for (int index = 0; index < marks.size(); index++) {
            var mark = marks.get(index);
            // Each push has a matching pop, so every knife starts from the layer's pose rather
            // than the previous knife's transform.
            pose.m_85836_();
            this.m_117386_().f_102810_.m_104299_(pose);
            pose.m_85837_(mark.x(), mark.y(), mark.z());
            pose.m_252781_(new Quaternionf().rotationYXZ(mark.yaw(), mark.pitch(), 0F));
            pose.m_85841_(0.8F, 0.8F, 0.8F);
            var stack = new ItemStack(SakuyaContent.KNIFE.get());
            // Color 0 maps to model data 2, color 2 maps to 3, and any other color maps to 1.
            stack.m_41784_().m_128405_("CustomModelData", mark.color() == 0 ? 2 : mark.color() == 2 ? 3 : 1);
            Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.NONE, light, 0xA0000, pose, buffer, player.m_9236_(), index);
            pose.m_85849_();
        }
    }
}
