// Stand-in for Forge's ForgeConfigSpec: typed config values kept in a TOML file (night-config).
// The host loads the file at start, putting back the default of any missing or invalid entry;
// from then on, setting a value writes the file, as Forge's config files autosave.
package net.minecraftforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    /** Reads the file, creating it when missing, and writes it back complete. */
    public void load(Path path) {
        CommentedFileConfig config = CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build();
        config.load();
        for (ConfigValue<?> value : this.values) {
            value.read(config.get(value.path));
        }
        this.file = config;
        save();
    }

    public void save() {
        if (this.file == null) return;
        for (ConfigValue<?> value : this.values) {
            this.file.set(value.path, value.raw());
        }
        this.file.save();
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            this.section.add(name);
            return this;
        }

        public Builder pop() {
            this.section.remove(this.section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(this.values));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(this.section);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            this.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ForgeConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return this.value;
        }

        public T getDefault() {
            return this.defaultValue;
        }

        public void set(T value) {
            this.value = value;
            this.spec.save();
        }

        /** The value a file entry stands for, or null when it is not a valid one. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return this.defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        Object raw() {
            return this.value;
        }

        private void read(Object raw) {
            T converted = convert(raw);
            this.value = converted != null ? converted : this.defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return raw instanceof Number n && n.longValue() >= this.min && n.longValue() <= this.max ? n.intValue() : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue);
        }

        @Override
        T convert(Object raw) {
            // Matches names exactly, so case matters here; Forge's defineEnum reads names ignoring
            // case.
            for (T constant : getDefault().getDeclaringClass().getEnumConstants()) {
                if (constant.name().equals(raw)) return constant;
            }
            return null;
        }

        @Override
        Object raw() {
            return get().name();
        }
    }
}
