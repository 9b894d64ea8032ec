// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/** Renders nothing itself; runs its layers. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected final M model;
    public final List<RenderLayer<T, M>> layers = new ArrayList<>();
    public final float shadowRadius;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }

    public M m_7200_() { return model; }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Unlike Minecraft's LivingEntityRenderer, this stub draws no model and passes zero for
        // the limb, age and head values, so layers only get the partial tick.
        for (RenderLayer<T, M> layer : layers) layer.m_6494_(pose, buffers, light, entity, 0, 0, partialTick, 0, 0, 0);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }
}
