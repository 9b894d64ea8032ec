// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The registered configs; loads those of a type from TOML files in a folder and hands each to its spec. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() {}

    public synchronized void trackConfig(ModConfig config) { configs.add(config); }

    /** Reads (creating folder and file when missing) folder/fileName for every config of this type. */
    public synchronized void loadConfigs(ModConfig.Type type, Path folder) {
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            try {
                Files.createDirectories(folder);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            CommentedFileConfig data = CommentedFileConfig.builder(folder.resolve(config.getFileName()), TomlFormat.instance())
                    .sync().preserveInsertionOrder().autosave().writingMode(WritingMode.REPLACE)
                    .onFileNotFound(FileNotFoundAction.CREATE_EMPTY).build();
            data.load();
            config.getSpec().acceptConfig(data);
        }
    }

    /** Saves and closes the files of every config of this type; their values go back to the defaults. */
    public synchronized void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) if (config.getType() == type) config.getSpec().acceptConfig(null);
    }
}
