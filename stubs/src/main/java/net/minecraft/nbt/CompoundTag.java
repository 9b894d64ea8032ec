// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A map of typed values: Byte, Short, Integer, Long, Float, Double, String, int[], List, CompoundTag. SNBT text via toString/TagParser. */
public class CompoundTag implements Tag {
    /**
     * Holds plain Java values rather than Tag objects, unlike Minecraft's CompoundTag, whose
     * entries are all tags.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String key) { return values.get(key); }
    public void put(String key, Object value) { values.put(key, value); }
    private Number num(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public Set<String> m_128431_() { return values.keySet(); }
    public boolean m_128441_(String key) { return values.containsKey(key); }
    public void m_128405_(String key, int v) { values.put(key, v); }
    public int m_128451_(String key) { return num(key).intValue(); }
    public void m_128356_(String key, long v) { values.put(key, v); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public void m_128347_(String key, double v) { values.put(key, v); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public void m_128350_(String key, float v) { values.put(key, v); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public void m_128379_(String key, boolean v) { values.put(key, (byte) (v ? 1 : 0)); }
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    public void m_128359_(String key, String v) { values.put(key, v); }
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }
    public void m_128365_(String key, Tag tag) { values.put(key, tag); }
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
    public CompoundTag m_6426_() { return (CompoundTag) copy(this); }
    private static Object copy(Object v) {
        if (v instanceof CompoundTag t) { CompoundTag c = new CompoundTag(); t.values.forEach((k, x) -> c.values.put(k, copy(x))); return c; }
        if (v instanceof List<?> l) { List<Object> c = new ArrayList<>(); for (Object x : l) c.add(copy(x)); return c; }
        return v instanceof int[] a ? a.clone() : v;
    }

    /**
     * Compares SNBT text, so the same entries put in a different order are unequal here, unlike
     * Minecraft's CompoundTag, which compares its maps.
     */
    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && toString().equals(t.toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { StringBuilder b = new StringBuilder(); write(b, this); return b.toString(); }
    private static void write(StringBuilder b, Object v) {
        if (v instanceof CompoundTag t) {
            b.append('{'); String sep = "";
            for (Map.Entry<String, Object> e : t.values.entrySet()) {
                b.append(sep); sep = ",";
                if (e.getKey().matches("[A-Za-z0-9._+-]+")) b.append(e.getKey()); else quote(b, e.getKey());
                b.append(':'); write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List<?> l) {
            b.append('['); for (int i = 0; i < l.size(); i++) { if (i > 0) b.append(','); write(b, l.get(i)); } b.append(']');
        } else if (v instanceof int[] a) {
            b.append("[I;"); for (int i = 0; i < a.length; i++) b.append(i > 0 ? "," : "").append(a[i]); b.append(']');
        } else if (v instanceof String s) quote(b, s);
        else b.append(v).append(v instanceof Byte ? "b" : v instanceof Short ? "s" : v instanceof Long ? "L" : v instanceof Float ? "f" : v instanceof Double ? "d" : "");
    }
    private static void quote(StringBuilder b, String s) { b.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'); }
}
