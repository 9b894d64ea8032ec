// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** Reads SNBT text ({key:value,...}; quoted strings; 1b 2s 3 4L 5f 6d; [lists]; [I;ints]) into a CompoundTag. */
public final class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    /**
     * Bad text throws IllegalArgumentException here, where Minecraft's TagParser throws
     * CommandSyntaxException.
     */
    public static CompoundTag m_129359_(String text) {
        TagParser p = new TagParser(text);
        if (!(p.value() instanceof CompoundTag tag)) throw p.error("Expected compound");
        p.skip();
        if (p.i < text.length()) throw p.error("Trailing data");
        return tag;
    }

    private IllegalArgumentException error(String what) { return new IllegalArgumentException(what + " at " + i + ": " + s); }
    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    private char peek() { skip(); if (i >= s.length()) throw error("Unexpected end"); return s.charAt(i); }
    private void expect(char c) { if (peek() != c) throw error("Expected '" + c + "'"); i++; }

    private Object value() {
        char c = peek();
        if (c == '{') {
            i++; CompoundTag tag = new CompoundTag();
            while (peek() != '}') {
                String key = peek() == '"' || peek() == '\'' ? quoted() : token();
                if (key.isEmpty()) throw error("Expected key");
                expect(':'); tag.put(key, value());
                if (peek() == ',') i++; else if (peek() != '}') throw error("Expected ',' or '}'");
            }
            i++; return tag;
        }
        if (c == '[') {
            i++; skip();
            // Only int arrays are read here, while Minecraft's parser also reads [B; byte arrays
            // and [L; long arrays.
            if (s.startsWith("I;", i)) {
                i += 2; List<Integer> ints = new ArrayList<>();
                while (peek() != ']') { ints.add(Integer.parseInt(token())); if (peek() == ',') i++; }
                i++; return ints.stream().mapToInt(Integer::intValue).toArray();
            }
            // Elements of different types are accepted here, while Minecraft's parser rejects a
            // list whose elements differ in type.
            List<Object> list = new ArrayList<>();
            while (peek() != ']') {
                list.add(value());
                if (peek() == ',') i++; else if (peek() != ']') throw error("Expected ',' or ']'");
            }
            i++; return list;
        }
        if (c == '"' || c == '\'') return quoted();
        String t = token();
        if (t.isEmpty()) throw error("Expected value");
        return typed(t);
    }

    private String token() {
        skip(); int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "._+-".indexOf(s.charAt(i)) >= 0)) i++;
        return s.substring(start, i);
    }

    private String quoted() {
        char q = s.charAt(i++); StringBuilder b = new StringBuilder();
        while (true) {
            if (i >= s.length()) throw error("Unclosed string");
            char c = s.charAt(i++);
            if (c == q) return b.toString();
            if (c == '\\') { if (i >= s.length()) throw error("Bad escape"); c = s.charAt(i++); }
            b.append(c);
        }
    }

    private static Object typed(String t) {
        try {
            if (t.matches("[-+]?\\d+[bB]")) return Byte.parseByte(t.substring(0, t.length() - 1));
            if (t.matches("[-+]?\\d+[sS]")) return Short.parseShort(t.substring(0, t.length() - 1));
            if (t.matches("[-+]?\\d+[lL]")) return Long.parseLong(t.substring(0, t.length() - 1));
            if (t.matches("[-+]?\\d+")) return Integer.parseInt(t);
            if (t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[fF]")) return Float.parseFloat(t.substring(0, t.length() - 1));
            if (t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[dD]")) return Double.parseDouble(t.substring(0, t.length() - 1));
            if (t.matches("[-+]?(\\d+\\.\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return Double.parseDouble(t);
        } catch (NumberFormatException outOfRange) {
            return t;
        }
        if (t.equals("true") || t.equals("false")) return (byte) (t.equals("true") ? 1 : 0);
        return t;
    }
}
