// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs repeating tasks on the server's ticks.
 */
public final class BukkitScheduler {

    private final Map<Integer, BukkitTask> tasks = new LinkedHashMap<>();
    private int lastId;
    private long tick;

    /**
     * Runs {@code task} first after {@code delay} ticks, then every {@code period} ticks.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask timer = new BukkitTask(++lastId, task, tick + delay, period);
        tasks.put(timer.getTaskId(), timer);
        return timer;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /**
     * The number of tasks still scheduled.
     */
    public int pendingTasks() {
        return tasks.size();
    }

    /**
     * One server tick: runs the tasks that are due.
     */
    public void tick() {
        tick++;
        for (BukkitTask task : new ArrayList<>(tasks.values())) {
            task.runIfDue(tick);
        }
    }
}
