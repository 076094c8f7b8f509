package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** Stand-in of the Minecraft server (Bukkit's Server): one world, the plug-ins in a folder, their commands, and ticks. */
public class Server {
    private final File pluginFolder;
    private final World world = new World(this);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Command> commands = new HashMap<>();

    public Server(File pluginFolder) {
        this.pluginFolder = pluginFolder;
    }

    /** Puts each jar waiting in plugins/update/ in place of its plug-in, then loads every plugins/*.jar. */
    public void loadPlugins() throws Exception {
        // Bukkit copies an update jar in only over a plug-in jar of the same name; here every file
        // in update/ is moved in.
        File[] updates = new File(pluginFolder, "update").listFiles();
        for (File update : updates == null ? new File[0] : updates) {
            Files.move(update.toPath(), new File(pluginFolder, update.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File[] jars = pluginFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            loadPlugin(jar);
        }
    }

    /** Loads a plug-in jar (or classes folder) as Bukkit does, from its plugin.yml, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yaml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yaml.get("main")).getConstructor().newInstance();
        plugin.init(this, file, new File(pluginFolder, description.getName()), description);
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
        declared.forEach((name, command) -> commands.put(name, new Command(plugin, (String) command.get("usage"))));
        // Enabled straight after loading; Bukkit loads every plug-in, calling onLoad, before it
        // enables any.
        plugin.onEnable();
        System.out.println("[" + description.getName() + "] " + description.getName() + " v" + description.getVersion() + " enabled");
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Exact, case-sensitive names only; Bukkit's getPlayer also matches case-insensitively and by
     * prefix.
     */
    public Player getPlayer(String name) {
        for (Entity entity : world.entities) {
            if (entity instanceof Player && ((Player) entity).getName().equals(name)) {
                return (Player) entity;
            }
        }
        return null;
    }

    /** Runs "name args..." as its command does; false when there is no such command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A server tick: the due scheduled tasks, then the world. */
    public void tick() {
        scheduler.tick();
        world.tick();
    }
}
