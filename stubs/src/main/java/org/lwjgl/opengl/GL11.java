// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package org.lwjgl.opengl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps the GL state set and read through it; draws nothing (there is no GL context). */
public final class GL11 {
    public static final int GL_STENCIL_BUFFER_BIT = 0x400, GL_NOTEQUAL = 0x205, GL_ALWAYS = 0x207, GL_DEPTH_TEST = 0xB71,
        GL_DEPTH_WRITEMASK = 0xB72, GL_STENCIL_TEST = 0xB90, GL_STENCIL_CLEAR_VALUE = 0xB91, GL_STENCIL_FUNC = 0xB92,
        GL_STENCIL_VALUE_MASK = 0xB93, GL_STENCIL_FAIL = 0xB94, GL_STENCIL_PASS_DEPTH_FAIL = 0xB95,
        GL_STENCIL_PASS_DEPTH_PASS = 0xB96, GL_STENCIL_REF = 0xB97, GL_STENCIL_WRITEMASK = 0xB98, GL_BLEND = 0xBE2,
        GL_COLOR_CLEAR_VALUE = 0xC22, GL_KEEP = 0x1E00, GL_REPLACE = 0x1E01;
    private static final Map<Integer, double[]> values = new HashMap<>();
    private static final Set<Integer> enabled = new HashSet<>();
    static { reset(); }

    private GL11() {}

    /** Host: back to GL's initial state. */
    public static void reset() {
        values.clear();
        enabled.clear();
        glStencilFunc(GL_ALWAYS, 0, -1);
        glStencilOp(GL_KEEP, GL_KEEP, GL_KEEP);
        glStencilMask(-1);
        glClearStencil(0);
        glClearColor(0, 0, 0, 0);
        glDepthMask(true);
    }

    private static void set(int name, double... value) { values.put(name, value); }
    public static void glEnable(int cap) { enabled.add(cap); }
    public static void glDisable(int cap) { enabled.remove(cap); }
    public static boolean glIsEnabled(int cap) { return enabled.contains(cap); }
    /**
     * Reads only values set through this class, so a capability such as GL_BLEND or GL_DEPTH_TEST
     * reads 0 even when enabled, whereas OpenGL reports 1 for an enabled one.
     */
    public static int glGetInteger(int name) { double[] v = values.get(name); return v == null ? 0 : (int) (long) v[0]; }
    public static void glGetFloatv(int name, float[] out) { double[] v = values.get(name); for (int i = 0; v != null && i < Math.min(v.length, out.length); i++) out[i] = (float) v[i]; }
    public static void glStencilFunc(int func, int ref, int mask) { set(GL_STENCIL_FUNC, func); set(GL_STENCIL_REF, ref); set(GL_STENCIL_VALUE_MASK, mask); }
    public static void glStencilOp(int fail, int zfail, int zpass) { set(GL_STENCIL_FAIL, fail); set(GL_STENCIL_PASS_DEPTH_FAIL, zfail); set(GL_STENCIL_PASS_DEPTH_PASS, zpass); }
    public static void glStencilMask(int mask) { set(GL_STENCIL_WRITEMASK, mask); }
    public static void glClearStencil(int value) { set(GL_STENCIL_CLEAR_VALUE, value); }
    public static void glClearColor(float r, float g, float b, float a) { set(GL_COLOR_CLEAR_VALUE, r, g, b, a); }
    public static void glDepthMask(boolean flag) { set(GL_DEPTH_WRITEMASK, flag ? 1 : 0); }
    /**
     * Does nothing, unlike OpenGL, which fills the chosen buffers with their clear values.
     */
    public static void glClear(int mask) {}
}
