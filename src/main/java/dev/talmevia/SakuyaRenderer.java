/*
 * Draws the mob with a player model, a 0.5 shadow, a held-item layer and one fixed texture.
 */
package dev.talmevia;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public final class SakuyaRenderer extends MobRenderer<SakuyaEntity, PlayerModel<SakuyaEntity>> {
	public SakuyaRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
		this.m_115326_(new ItemInHandLayer<>(this, ctx.m_234598_()));
	}
	/**
	 * Every instance uses the same texture, whatever its state.
	 */
	@Override public ResourceLocation m_5478_(SakuyaEntity entity) { return TalmeVia.id("textures/entity/sakuya.png"); }
}
