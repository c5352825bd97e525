// Stand-in for the Paper server API: an objective of a scoreboard.
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
}
