// Stand-in for the Paper server API: a Runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() throws IllegalStateException { checkScheduled().cancel(); }

    /**
     * The only scheduling method in this stub; Bukkit's class also offers runTask, runTaskLater
     * and asynchronous forms.
     */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    private BukkitTask checkScheduled() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        return task;
    }

    private void checkNotYetScheduled() {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
    }
}
