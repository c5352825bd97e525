// Stand-in for the Paper server API: an event that can be cancelled; a cancelled event does not happen.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
