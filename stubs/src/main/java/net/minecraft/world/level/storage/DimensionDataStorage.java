// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/** SavedData by name; kept in memory, and in <folder>/<name>.snbt (SNBT text {data:{...}}) once a folder is set. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private Path folder;

    /** Host: the folder the data is read from and saved to (the world's data/ folder). */
    public void useFolder(Path folder) { this.folder = folder; cache.clear(); }
    private Path file(String name) { return folder.resolve(name + ".snbt"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        T data;
        try {
            data = folder != null && Files.exists(file(name)) ? load.apply(TagParser.m_129359_(Files.readString(file(name))).m_128469_("data")) : create.get();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        cache.put(name, data);
        return data;
    }

    /** Host: writes every changed SavedData to the folder (if one is set). */
    public void save() {
        if (folder == null) return;
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().m_77764_()) continue;
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
                Files.writeString(file(e.getKey()), root.toString());
                e.getValue().m_77760_(false);
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
