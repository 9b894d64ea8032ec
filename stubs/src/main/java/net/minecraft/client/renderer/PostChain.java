// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A post-effect chain read from its JSON (targets, passes, uniforms); passes are counted, nothing is drawn. */
public class PostChain implements AutoCloseable {
    /** Host: the chains made so far, newest last. */
    public static final List<PostChain> made = new ArrayList<>();
    private final RenderTarget screenTarget;
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final List<PostPass> passes = new ArrayList<>();
    private float time;
    public int screenWidth, screenHeight;
    public boolean closed;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation id) throws IOException {
        this.screenTarget = screenTarget;
        screenWidth = screenTarget.width;
        screenHeight = screenTarget.height;
        Map<?, ?> json = (Map<?, ?>) read(resources, id);
        for (Object target : PostChain.list(json, "targets")) {
            String name = target instanceof Map<?, ?> map ? (String) map.get("name") : (String) target;
            // Every target takes the screen size here, even when its JSON object gives a width and
            // height, which the game's chain uses.
            targets.put(name, new RenderTarget(screenWidth, screenHeight));
        }
        for (Object entry : PostChain.list(json, "passes")) {
            Map<?, ?> pass = (Map<?, ?>) entry;
            // Only name, intarget, outtarget and uniforms are read, so a pass's auxtargets are
            // ignored here, unlike in the game.
            PostPass made = new PostPass(new EffectInstance(resources, (String) pass.get("name")),
                target((String) pass.get("intarget")), target((String) pass.get("outtarget")));
            for (Object u : PostChain.list(pass, "uniforms")) {
                Map<?, ?> uniform = (Map<?, ?>) u;
                var found = made.m_110074_().m_108952_((String) uniform.get("name"));
                if (found == null) throw new IOException("Uniform '" + uniform.get("name") + "' does not exist");
                List<?> values = (List<?>) uniform.get("values");
                for (int i = 0; values != null && i < Math.min(values.size(), found.values.length); i++) found.values[i] = ((Number) values.get(i)).floatValue();
            }
            passes.add(made);
        }
        PostChain.made.add(this);
    }

    private RenderTarget target(String name) throws IOException {
        RenderTarget target = "minecraft:main".equals(name) ? screenTarget : targets.get(name);
        if (target == null) throw new IOException("Render target '" + name + "' does not exist");
        return target;
    }

    public RenderTarget m_110036_(String name) { return targets.get(name); }

    public void m_110025_(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        for (RenderTarget target : targets.values()) target.resize(width, height);
    }

    public void m_110023_(float partialTick) {
        // Each call adds the whole partialTick, and time never wraps, whereas the game adds only
        // the change since the last call and keeps time below 20, so the pass times differ.
        time += partialTick;
        for (PostPass pass : passes) pass.m_110065_(time / 20.0F);
    }

    static List<?> list(Map<?, ?> json, String key) { return json.get(key) instanceof List<?> list ? list : List.of(); }

    /** Host: the passes in order. */
    public List<PostPass> passes() { return passes; }

    /**
     * This only sets the flag, while the game's close releases its targets and passes.
     */
    @Override public void close() { closed = true; }

    static Object read(ResourceManager resources, ResourceLocation id) throws IOException {
        try (InputStream in = resources.getOrThrow(id).m_215507_()) {
            Json json = new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Object value = json.value();
            if (!(value instanceof Map)) throw new IOException("Invalid " + id + ": not a JSON object");
            return value;
        } catch (RuntimeException e) {
            throw new IOException("Invalid " + id + ": " + e.getMessage());
        }
    }

    /** Minimal JSON reader: objects, arrays, strings, numbers, true/false/null. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        private char next() { while (Character.isWhitespace(s.charAt(i))) i++; return s.charAt(i); }

        private void expect(char c) { if (next() != c) throw new IllegalArgumentException("expected '" + c + "' at " + i); i++; }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                if (next() == '}') { i++; return map; }
                do { String key = string(); expect(':'); map.put(key, value()); } while (next() == ',' && ++i > 0);
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                if (next() == ']') { i++; return list; }
                do list.add(value()); while (next() == ',' && ++i > 0);
                expect(']');
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            return Double.parseDouble(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"';) {
                if (c != '\\') { out.append(c); continue; }
                c = s.charAt(i++);
                out.append(switch (c) {
                    case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f';
                    case 'u' -> (char) Integer.parseInt(s.substring(i, i += 4), 16);
                    default -> c;
                });
            }
            return out.toString();
        }
    }
}
