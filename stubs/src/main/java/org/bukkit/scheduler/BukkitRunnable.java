// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask {

    private static final List<BukkitRunnable> SCHEDULED = new CopyOnWriteArrayList<>();
    private static volatile long currentTick;
    private long nextTick;
    private long period;
    private boolean async;

    /**
     * Runs the tasks that are due, each asynchronous one on a thread of its own; the server's main thread calls
     * it each tick, 20 times a second.
     */
    public static void tick() {
        currentTick++;
        for (BukkitRunnable task : SCHEDULED) {
            if (task.nextTick > currentTick) {
                continue;
            }
            if (task.period < 0) {
                SCHEDULED.remove(task);
            } else {
                task.nextTick = currentTick + task.period;
            }
            if (task.async) {
                new Thread(task).start();
                continue;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public BukkitTask runTask(Plugin plugin) {
        return runTaskLater(plugin, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return schedule(delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return schedule(delay, Math.max(period, 1));
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        async = true;
        return runTaskTimer(plugin, delay, period);
    }

    /**
     * Cancelling an unscheduled task does nothing; Bukkit throws IllegalStateException.
     */
    public void cancel() {
        SCHEDULED.remove(this);
    }

    /**
     * Scheduling twice lists it twice; Bukkit throws IllegalStateException.
     */
    private BukkitTask schedule(long delay, long period) {
        this.nextTick = currentTick + delay;
        this.period = period;
        SCHEDULED.add(this);
        return this;
    }
}
