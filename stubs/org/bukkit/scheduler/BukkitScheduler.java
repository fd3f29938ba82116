// Stands in for Paper's scheduler: a tick clock that the console moves on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();

    private long tick;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0L);
    }

    // A delay of 0 still waits for the next tick; a period of 0 runs once.
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Paper runs a timer with period 0 every tick instead.
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(delay, 1L), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        tick++;

        for (BukkitTask task : List.copyOf(tasks)) {
            if (!task.cancelled && task.nextTick == tick) {
                task.task.run();
                task.nextTick += task.period;
            }

            if (task.cancelled || task.period == 0L && task.nextTick <= tick) {
                tasks.remove(task);
            }
        }
    }
}
