package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in of Bukkit's JavaPlugin: a plug-in's main class, given its server, jar, data folder and plugin.yml. */
public abstract class JavaPlugin {
    private Server server;
    private File file, dataFolder;
    private PluginDescriptionFile description;
    private FileConfiguration config;

    public final void init(Server server, File file, File dataFolder, PluginDescriptionFile description) {
        this.server = server;
        this.file = file;
        this.dataFolder = dataFolder;
        this.description = description;
    }

    public Server getServer() {
        return server;
    }

    protected File getFile() {
        return file;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /**
     * Bukkit returns the command only when this plug-in owns it, else null; this returns any
     * plug-in's command of that exact name.
     */
    public Command getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        try {
            if (config == null) {
                config = FileConfiguration.load(new File(dataFolder, "config.yml"));
            }
            return config;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
