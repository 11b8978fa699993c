// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.scheduler;

/**
 * A task that the scheduler runs every {@code period} ticks.
 */
public final class BukkitTask {

    private final int taskId;
    private final Runnable task;
    private final long period;
    private long nextRun;

    BukkitTask(int taskId, Runnable task, long nextRun, long period) {
        this.taskId = taskId;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Runs the task when {@code tick} has reached its next run.
     */
    void runIfDue(long tick) {
        if (tick >= nextRun) {
            nextRun = tick + period;
            task.run();
        }
    }
}
