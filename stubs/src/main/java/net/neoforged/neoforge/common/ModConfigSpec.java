// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (NeoForge is not available here).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * The values one {@link Builder} defined, in order. They can be read only after the host has
 * loaded the spec from its TOML file with {@link #load(Path)}.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    /** The file last loaded; null until then. */
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public boolean isLoaded() {
        return file != null;
    }

    /**
     * Host glue: reads the TOML file into the values. A missing file is created with the defaults.
     * A number out of its range becomes the nearest bound; a missing, wrongly typed or rejected entry
     * falls back to its default; the file is then written back corrected. Calling it again re-reads
     * the file.
     */
    public void load(Path file) {
        try {
            boolean corrected;
            if (Files.notExists(file)) {
                values.forEach(value -> value.accept(null));
                corrected = true;
            } else {
                CommentedConfig config;
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    config = TomlFormat.instance().createParser().parse(reader);
                }
                corrected = false;
                for (ConfigValue<?> value : values) {
                    corrected |= !value.accept(config.get(value.path));
                }
            }
            if (corrected) {
                write(file);
            }
            this.file = file;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }

    /** Writes the values in memory to the file they were loaded from. */
    public void save() {
        if (file == null) {
            throw new IllegalStateException("Cannot save config before it is loaded");
        }
        try {
            write(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save config " + file, e);
        }
    }

    /** Writes every value's current value, with its comment, as TOML tables by section. */
    private void write(Path file) throws IOException {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.value);
            if (value.fileComment != null) {
                config.setComment(value.path, value.fileComment);
            }
        }
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            TomlFormat.instance().createWriter().write(config, writer);
        }
    }

    /** Defines values under a dotted path of sections opened by push and closed by pop. */
    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder() {
        }

        /**
         * The name is kept as one section, where NeoForge splits a dotted name into several. A
         * pending comment stays for the next value, where NeoForge gives it to the section.
         */
        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            if (sections.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            sections.removeLast();
            return this;
        }

        /** Attaches a comment to the next value defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), fileComment(null), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = Objects.requireNonNull(defaultValue, "defaultValue").getClass();
            @SuppressWarnings("unchecked")
            Function<Object, T> converter = raw -> type.isInstance(raw) ? (T) raw : null;
            return add(new ConfigValue<>(path(name), fileComment(null), defaultValue, converter));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), fileComment(min + " ~ " + max), defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), fileComment(min + " ~ " + max), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            @SuppressWarnings("unchecked")
            Function<Object, List<? extends T>> converter = raw ->
                    raw instanceof List<?> list && list.stream().allMatch(elementValidator)
                            ? Collections.unmodifiableList(new ArrayList<>((List<? extends T>) list))
                            : null;
            return add(new ConfigValue<>(path(name), fileComment(null), List.copyOf(defaultValue), converter));
        }

        /** A spec of all values defined on this builder so far. */
        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        /**
         * The name becomes one key, where NeoForge splits a dotted name into sections.
         */
        private List<String> path(String name) {
            List<String> path = new ArrayList<>(sections);
            path.add(name);
            for (ConfigValue<?> value : values) {
                if (value.path.equals(path)) {
                    throw new IllegalStateException("Config value defined twice: " + String.join(".", path));
                }
            }
            return List.copyOf(path);
        }

        /** The pending comment (each line starting with a space, as in the files) plus the range, if any. */
        private String fileComment(String range) {
            List<String> lines = new ArrayList<>();
            if (comment != null) {
                for (String line : comment.split("\n")) {
                    lines.add(" " + line);
                }
            }
            if (range != null) {
                lines.add(" Range: " + range);
            }
            comment = null;
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** One entry: its path, default, and the value loaded from the file (or set since). */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final String fileComment;
        private final T defaultValue;
        /** Returns the value to keep for a raw object, or null when the object is not acceptable. */
        private final Function<Object, T> converter;
        private T value;

        private ConfigValue(List<String> path, String fileComment, T defaultValue, Function<Object, T> converter) {
            this.path = path;
            this.fileComment = fileComment;
            this.defaultValue = defaultValue;
            this.converter = converter;
        }

        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return value;
        }

        /**
         * Changes the value in memory only. Like NeoForge it does not check the range (the next load
         * does); it refuses null and a value of another kind than the default.
         */
        public void set(T newValue) {
            if (value == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded");
            }
            boolean sameKind = defaultValue instanceof List<?> ? newValue instanceof List<?> : defaultValue.getClass().isInstance(newValue);
            if (!sameKind) {
                throw new IllegalArgumentException("Invalid value for " + String.join(".", path) + ": " + newValue);
            }
            value = newValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The sections pushed when it was defined, then its name. */
        public List<String> getPath() {
            return path;
        }

        /** Takes a raw value read from the file; returns false when it fell back to the default or was corrected. */
        private boolean accept(Object raw) {
            T converted = raw == null ? null : converter.apply(raw);
            value = converted != null ? converted : defaultValue;
            return converted != null && (!(raw instanceof Number n) || n.doubleValue() == ((Number) converted).doubleValue());
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(List<String> path, String fileComment, boolean defaultValue) {
            super(path, fileComment, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    /** Accepts any number, corrected to the nearest bound of [min, max]; an integer from the file converts to a double. */
    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        private DoubleValue(List<String> path, String fileComment, double defaultValue, double min, double max) {
            super(path, fileComment, defaultValue, raw -> raw instanceof Number n ? Math.clamp(n.doubleValue(), min, max) : null);
            this.min = min;
            this.max = max;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }
    }

    /** Accepts an integer (not a fractional number), corrected to the nearest bound of [min, max]. */
    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        private IntValue(List<String> path, String fileComment, int defaultValue, int min, int max) {
            super(path, fileComment, defaultValue, raw -> raw instanceof Integer || raw instanceof Long
                    ? Math.clamp(((Number) raw).longValue(), min, max) : null);
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
