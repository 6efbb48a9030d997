package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.StandInServer;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Stand-in for the Bukkit API: the base of the plug-in that the stand-in server loads. */
public abstract class JavaPlugin {
    private final StandInServer server = StandInServer.running;
    private final File dataFolder = new File(server.folder, "plugins/" + server.pluginName);
    private final Logger logger = Logger.getLogger(server.pluginName);
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    // Null for a command that plugin.yml does not declare.
    public PluginCommand getCommand(String name) {
        return server.commands.get(name);
    }

    // Copies the jar's config.yml into the data folder, making the folder, unless it is there.
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }
}
