package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of Bukkit's BukkitRunnable: a task that schedules itself. */
public abstract class BukkitRunnable implements Runnable {
    public void runTaskLater(JavaPlugin plugin, long delay) {
        // Unlike Bukkit, there is no already-scheduled check and no BukkitTask is returned.
        plugin.getServer().getScheduler().runTaskLater(plugin, this, delay);
    }
}
