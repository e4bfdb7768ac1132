// Stand-in for the Bukkit API (Spigot 1.20.4 signatures), written for this project; not Bukkit's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Parsing and writing are handed on to SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return root.isEmpty() ? "" : new Yaml(options).dump(root);
    }

    public void loadFromString(String contents) {
        Object data = new Yaml().load(contents);
        // A top level that is not a map gives an empty root here, where Bukkit throws
        // InvalidConfigurationException. SnakeYAML syntax errors are thrown unwrapped.
        root = data instanceof Map<?, ?> map ? stringKeys(map) : new LinkedHashMap<>();
    }

    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.put(String.valueOf(e.getKey()),
                    e.getValue() instanceof Map<?, ?> sub ? stringKeys(sub) : e.getValue());
        }
        return result;
    }

    /** An empty configuration when the file is missing or cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        java.io.StringWriter text = new java.io.StringWriter();
        try (reader) {
            reader.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | RuntimeException e) {
            System.err.println("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }
}
