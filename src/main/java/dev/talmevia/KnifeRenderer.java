/*
 * Draws a knife entity as its item model, turned to its yaw and pitch as interpolated for the
 * frame and scaled to 0.65. It names the block atlas as its texture, and the item renderer does
 * the actual drawing.
 */
package dev.talmevia;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;

public final class KnifeRenderer extends EntityRenderer<KnifeEntity> {
    public KnifeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(KnifeEntity entity) {
        return new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    }

    @Override
    public void m_7392_(KnifeEntity knife, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Blends the previous tick's rotation toward the current one by partialTick, so the knife
        // turns smoothly between ticks.
        float yRot = knife.f_19859_ + (knife.m_146908_() - knife.f_19859_) * partialTick;
        float xRot = knife.f_19860_ + (knife.m_146909_() - knife.f_19860_) * partialTick;
        pose.m_85836_();
        // Yaw is applied about Y, then the negated pitch about X, with no roll.
        pose.m_252781_(new Quaternionf().rotationYXZ((float) Math.toRadians(yRot), (float) Math.toRadians(-xRot), 0));
        pose.m_85841_(0.65F, 0.65F, 0.65F);
        Minecraft.m_91087_().m_91291_().m_269128_(knife.m_7846_(), ItemDisplayContext.NONE, light, 0xA0000, pose, buffers, knife.m_9236_(), 0);
        // This pop matches the push above, so the scale and rotation do not carry over into the
        // base renderer call.
        pose.m_85849_();
        super.m_7392_(knife, yaw, partialTick, pose, buffers, light);
    }
}
