// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
