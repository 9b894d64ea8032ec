// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class PostPass {
    private final EffectInstance effect;
    public final RenderTarget inTarget, outTarget;
    public int runs;

    public PostPass(EffectInstance effect, RenderTarget inTarget, RenderTarget outTarget) {
        this.effect = effect; this.inTarget = inTarget; this.outTarget = outTarget;
    }

    public EffectInstance m_110074_() { return effect; }
    public void m_110065_(float time) { runs++; }
}
