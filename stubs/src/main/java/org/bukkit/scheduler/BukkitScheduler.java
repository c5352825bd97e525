// Stand-in for the Paper server API: runs tasks on server ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
    /** The task's id, or -1 when it could not be scheduled. */
    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
    void cancelTask(int taskId);
}
