package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API: a configuration read from and written to a YAML file by SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    // A missing or empty file gives an empty configuration.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Map<String, Object> map = new Yaml().load(Files.readString(file.toPath()));
            if (map != null) {
                config.root = map;
            }
        } catch (IOException e) {
            // Nothing to read: the configuration stays empty.
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
