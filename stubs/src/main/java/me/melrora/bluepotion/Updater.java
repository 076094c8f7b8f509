package me.melrora.bluepotion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.module.ModuleDescriptor.Version;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Replacement for Gravity's Updater library that the plug-in bundled: in the background it asks the url in
 * plugins/Updater/config.yml for the project's files, compares the latest one's version with plugin.yml's and,
 * with DEFAULT, downloads a newer jar to plugins/update/, which the server puts in place at its next start.
 */
public class Updater {
    /**
     * Gravity's Updater also has NO_VERSION_CHECK, which downloads without comparing versions;
     * this one offers only these two.
     */
    public enum UpdateType {
        DEFAULT, NO_DOWNLOAD
    }

    public enum UpdateResult {
        SUCCESS, NO_UPDATE, FAIL_DOWNLOAD, FAIL_DBO, FAIL_NOVERSION, FAIL_BADID, FAIL_APIKEY, UPDATE_AVAILABLE
    }

    private final Thread thread;
    private UpdateResult result;
    private String latestName, latestFileLink;

    public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
        thread = new Thread(() -> {
            result = check(plugin, id, file, type);
            if (announce) {
                System.out.println("[Updater] " + plugin.getDescription().getName() + ": " + result);
            }
        }, "Updater");
        thread.setDaemon(true);
        thread.start();
    }

    private UpdateResult check(JavaPlugin plugin, int id, File file, UpdateType type) {
        File plugins = plugin.getDataFolder().getParentFile();
        JsonArray files;
        try {
            File configFile = new File(plugins, "Updater/config.yml");
            FileConfiguration config = FileConfiguration.load(configFile);
            if (config.getString("url", null) == null) {
                config.set("url", "http://127.0.0.1:25591/servermods/files");
                config.set("api-key", "");
                config.save(configFile);
            }
            URI uri = URI.create(config.getString("url", null) + "?projectIds=" + id);
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            if (!config.getString("api-key", "").isEmpty()) {
                connection.setRequestProperty("X-API-Key", config.getString("api-key", ""));
            }
            if (connection.getResponseCode() == 403) {
                return UpdateResult.FAIL_APIKEY;
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream())) {
                files = JsonParser.parseReader(in).getAsJsonArray();
            }
        } catch (IOException | RuntimeException e) {
            return UpdateResult.FAIL_DBO;
        }
        if (files.isEmpty()) {
            return UpdateResult.FAIL_BADID;
        }
        JsonObject latest = files.get(files.size() - 1).getAsJsonObject();
        latestName = latest.get("name").getAsString();
        latestFileLink = latest.get("downloadUrl").getAsString();
        int at = latestName.lastIndexOf(" v");
        try {
            // The real library by default updates whenever the versions differ as text; here only
            // a newer version, parsed by ModuleDescriptor.Version, counts.
            if (at < 0 || Version.parse(latestName.substring(at + 2)).compareTo(Version.parse(plugin.getDescription().getVersion())) <= 0) {
                return at < 0 ? UpdateResult.FAIL_NOVERSION : UpdateResult.NO_UPDATE;
            }
        } catch (IllegalArgumentException e) {
            return UpdateResult.FAIL_NOVERSION;
        }
        if (type == UpdateType.NO_DOWNLOAD) {
            return UpdateResult.UPDATE_AVAILABLE;
        }
        File target = new File(plugins, "update/" + file.getName());
        try (InputStream in = URI.create(latestFileLink).toURL().openStream()) {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return UpdateResult.SUCCESS;
        } catch (IOException | RuntimeException e) {
            return UpdateResult.FAIL_DOWNLOAD;
        }
    }

    /** Waits for the check to end. */
    public UpdateResult getResult() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /**
     * Gravity's getters wait for the check as getResult does; this returns at once, so it is null
     * until the check has read the file list.
     */
    public String getLatestName() {
        return latestName;
    }

    public String getLatestFileLink() {
        return latestFileLink;
    }
}
