// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** Resources of the mod and the game as they lie on the classpath: assets/<namespace>/<path>. */
public class ResourceManager {
    /** Host: resources left out, as a pack without them would leave them out. */
    public final Set<ResourceLocation> missing = new HashSet<>();

    public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = missing.contains(id) ? null : ResourceManager.class.getClassLoader().getResource("assets/" + id.m_135827_() + "/" + id.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    public Resource getOrThrow(ResourceLocation id) throws FileNotFoundException {
        return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}
