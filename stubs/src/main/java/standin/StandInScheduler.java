// Stand-in for the Paper server: the scheduler; tasks run on ticks only when the server is told to tick.
package standin;

import java.util.*;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    final StandInServer server;
    final Map<Integer, Task> tasks = new LinkedHashMap<>();
    int currentTick;
    private int nextId = 1;

    StandInScheduler(StandInServer server) { this.server = server; }

    final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final long period;
        long due;
        boolean cancelled;

        Task(Plugin owner, Runnable body, long delay, long period) {
            this.id = nextId++;
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        public int getTaskId() { return id; }
        public void cancel() { cancelTask(id); }
    }

    private Task add(Plugin plugin, Runnable r, long delay, long period) {
        if (plugin == null || r == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
        if (server.disabled.contains(plugin)) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, r, delay, period);
        tasks.put(t.id, t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period below zero still repeats every tick here, whereas Bukkit turns such a period
        // into a task that runs once.
        return add(plugin, task, delay, Math.max(1, period));
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1).id; }

    public void cancelTask(int id) {
        Task t = tasks.remove(id);
        if (t != null) t.cancelled = true;
    }

    public void cancelTasks(Plugin plugin) {
        for (Task t : new ArrayList<>(tasks.values())) if (t.owner == plugin) cancelTask(t.id);
    }

    /** One tick: every task due now runs, in the order they were scheduled. */
    void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks.values()) if (t.due <= currentTick) due.add(t);
        due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.due = currentTick + t.period;
            else tasks.remove(t.id);
            try {
                t.body.run();
            } catch (Throwable e) {
                server.logger.log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
            }
        }
    }
}
