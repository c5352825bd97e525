// Stand-in for the Paper server API: a boss bar shown to players.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void setTitle(String title);
    void setProgress(double progress);
    void addPlayer(Player player);
    void removeAll();
}
