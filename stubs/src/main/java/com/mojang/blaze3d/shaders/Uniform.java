// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.blaze3d.shaders;

public class Uniform {
    public final String name;
    public final float[] values;

    public Uniform(String name, float[] values) { this.name = name; this.values = values; }

    public void m_5985_(float value) { values[0] = value; }
}
