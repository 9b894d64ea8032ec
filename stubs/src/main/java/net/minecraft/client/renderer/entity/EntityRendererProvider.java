// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final ItemRenderer itemRenderer;
        private final ItemInHandRenderer itemInHandRenderer;

        public Context(ItemRenderer itemRenderer, ItemInHandRenderer itemInHandRenderer) {
            this.itemRenderer = itemRenderer; this.itemInHandRenderer = itemInHandRenderer;
        }

        /**
         * Ignores the layer and returns a new ModelPart, where Minecraft's context bakes the part
         * registered for that layer.
         */
        public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(); }
        public ItemInHandRenderer m_234598_() { return itemInHandRenderer; }
        public ItemRenderer itemRenderer() { return itemRenderer; }
    }
}
