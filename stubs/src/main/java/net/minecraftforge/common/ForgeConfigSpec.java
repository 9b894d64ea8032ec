// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig data;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    public void save() {
        if (data == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        data.save();
    }

    /** Host (ConfigTracker): attaches a loaded file, correcting missing or invalid values (saved if any were), or with null saves and closes the file attached. */
    public synchronized void acceptConfig(CommentedFileConfig data) {
        if (data == null) {
            if (this.data != null) { this.data.save(); this.data.close(); }
            this.data = null;
            return;
        }
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            if (!value.valid(data.get(value.path))) { data.set(value.path, value.defaultValue); corrected = true; }
            if (!Objects.equals(data.getComment(value.path), value.comment)) { data.setComment(value.path, value.comment); corrected = true; }
        }
        if (corrected) data.save();
        this.data = data;
    }

    /**
     * Offers only int ranges and booleans, with one comment string per value, while Forge's
     * builder also has push and pop sections and doubles, longs, enums and lists.
     */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            String range = "Range: " + min + " ~ " + max;
            return add(new IntValue(path, defaultValue, comment == null ? range : comment + "\n" + range, min, max));
        }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path, defaultValue, comment)); }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.stream().anyMatch(v -> v.path.equals(value.path))) throw new IllegalArgumentException("Config value " + value.path + " defined twice");
            values.add(value);
            comment = null;
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    public abstract static class ConfigValue<T> {
        final String path, comment;
        final T defaultValue;
        ForgeConfigSpec spec;

        ConfigValue(String path, T defaultValue, String comment) { this.path = path; this.defaultValue = defaultValue; this.comment = comment; }

        abstract boolean valid(Object raw);

        abstract T convert(Object raw);

        /** The loaded file's value, or the default while no file is loaded. */
        public T get() {
            CommentedFileConfig data = spec.data;
            return data == null ? defaultValue : convert(data.get(path));
        }

        public void set(T value) {
            CommentedFileConfig data = spec.data;
            if (data == null) throw new IllegalStateException("Cannot set config value without assigned Config object present");
            data.set(path, value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String path, int defaultValue, String comment, int min, int max) { super(path, defaultValue, comment); this.min = min; this.max = max; }

        @Override boolean valid(Object raw) { return raw instanceof Number n && n.longValue() >= min && n.longValue() <= max && n.doubleValue() == n.longValue(); }

        @Override Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) { super(path, defaultValue, comment); }

        @Override boolean valid(Object raw) { return raw instanceof Boolean; }

        @Override Boolean convert(Object raw) { return (Boolean) raw; }
    }
}
