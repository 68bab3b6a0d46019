// Stand-in for NeoForge's ModConfigSpec: typed values in sections, with defaults and ranges, loaded from and saved to a TOML file that is read again when it is edited while the game runs.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileWatcher;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig file;
    /** What save() last wrote, so that the watcher passes over the file changes that save() itself makes. */
    private String saved;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /**
     * Reads the file (created when missing); a value that is absent, of the wrong type or out of range takes its default.
     * Then watches the file: when it is edited while the game runs, it is read again the same way.
     */
    public void load(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        read();
        FileWatcher.defaultInstance().addWatchFuture(path, this::reload).join();
    }

    private synchronized void read() {
        file.load();
        for (ConfigValue<?> v : values) v.load(file.get(v.path));
        save();
    }

    private synchronized void reload() {
        if (!text().equals(saved)) read();
    }

    private String text() {
        try {
            return Files.readString(file.getNioPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes every value and comment to the file. */
    public synchronized void save() {
        for (ConfigValue<?> v : values) file.set(v.path, v.get());
        comments.forEach(file::setComment);
        file.save();
        saved = text();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            takeComment(section);
            return this;
        }

        public Builder pop() {
            // Popping with no section pushed throws IndexOutOfBoundsException here, where NeoForge
            // throws IllegalArgumentException.
            section.remove(section.size() - 1);
            return this;
        }

        private List<String> takeComment(List<String> at) {
            List<String> path = List.copyOf(at);
            if (comment != null) comments.put(path, comment);
            comment = null;
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return takeComment(path);
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), def,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), def,
                    o -> (o instanceof Integer || o instanceof Long) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max ? ((Number) o).intValue() : null));
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(path(name), def, o -> o instanceof Boolean b ? b : null));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T def) {
            return add(new ConfigValue<>(path(name), def, o -> def.getClass().isInstance(o) ? (T) o : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, comments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        private final Function<Object, T> reader;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        void load(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            value = read != null ? read : defaultValue;
        }

        @Override
        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double def, Function<Object, Double> reader) {
            super(path, def, reader);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer def, Function<Object, Integer> reader) {
            super(path, def, reader);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, Function<Object, Boolean> reader) {
            super(path, def, reader);
        }
    }
}
