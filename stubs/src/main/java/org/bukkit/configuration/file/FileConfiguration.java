package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** Stand-in of Bukkit's FileConfiguration: the top-level keys of a YAML file. */
public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The file's keys; none when there is no such file yet. */
    public static FileConfiguration load(File file) throws IOException {
        FileConfiguration config = new FileConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> map = new Yaml().load(reader);
                if (map != null) {
                    config.values.putAll(map);
                }
            }
        }
        return config;
    }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml().dumpAsMap(values));
    }

    /**
     * Keys are top-level only: a dotted path is one literal key here, not nested sections as in
     * Bukkit.
     */
    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }
}
