// Stand-in for the Paper server API: an entry's score on an objective.
package org.bukkit.scoreboard;

public interface Score {
    void setScore(int score);
}
