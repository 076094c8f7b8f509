package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of Bukkit's scheduler: a task with delay d runs at the (d+1)th tick from now, then every period ticks. */
public class BukkitScheduler {
    private final List<long[]> times = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private long tick;

    /**
     * Ignores the plug-in and returns nothing; Bukkit returns a task id and rejects a disabled
     * plug-in.
     */
    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        times.add(new long[] {tick + 1 + delay, period});
        tasks.add(task);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        scheduleSyncRepeatingTask(plugin, task, delay, 0);
    }

    public void tick() {
        tick++;
        for (int i = 0; i < tasks.size(); i++) {
            long[] time = times.get(i);
            if (time[0] <= tick) {
                Runnable task = tasks.get(i);
                if (time[1] > 0) {
                    time[0] = tick + time[1];
                } else {
                    times.remove(i);
                    tasks.remove(i--);
                }
                task.run();
            }
        }
    }
}
