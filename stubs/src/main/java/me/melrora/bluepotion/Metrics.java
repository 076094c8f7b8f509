package me.melrora.bluepotion;

import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Replacement for the MCStats Metrics library that the plug-in bundled: reports the plug-in's use (guid, name, version)
 * by HTTP POST to the url in plugins/PluginMetrics/config.yml, at start and every 15 minutes, unless opt-out is true.
 */
public class Metrics {
    private static final long PERIOD = 15 * 60 * 1000;
    private final JavaPlugin plugin;
    private final FileConfiguration config;

    public Metrics(JavaPlugin plugin) throws IOException {
        this.plugin = plugin;
        File file = new File(plugin.getDataFolder().getParentFile(), "PluginMetrics/config.yml");
        config = FileConfiguration.load(file);
        if (config.getString("guid", null) == null) {
            config.set("opt-out", false);
            config.set("guid", UUID.randomUUID().toString());
            config.set("url", "http://127.0.0.1:25590/report");
            config.save(file);
        }
    }

    /** Starts the reports on a thread of their own, unless the server owner opted out. */
    public void start() {
        if (!Boolean.parseBoolean(config.getString("opt-out", "false"))) {
            new Timer("Metrics", true).scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    post();
                }
            }, 0, PERIOD);
        }
    }

    private void post() {
        JsonObject report = new JsonObject();
        report.addProperty("guid", config.getString("guid", null));
        report.addProperty("plugin", plugin.getDescription().getName());
        report.addProperty("version", plugin.getDescription().getVersion());
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(config.getString("url", null)).toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(report.toString().getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // no one to report to now; the next report tries again
        }
    }
}
