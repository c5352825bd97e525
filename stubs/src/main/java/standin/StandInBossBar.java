// Stand-in for the Paper server: a boss bar and the players who see it.
package standin;

import java.util.*;

import org.bukkit.boss.*;
import org.bukkit.entity.Player;

public class StandInBossBar implements BossBar {
    String title;
    double progress = 1.0;
    boolean visible = true;
    final List<Player> players = new ArrayList<>();

    /**
     * Colour and style are dropped in this stub; a Paper boss bar keeps them and shows them.
     */
    StandInBossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
    }

    public void setTitle(String t) { title = t; }

    public void setProgress(double p) {
        if (p < 0 || p > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + p + ")");
        progress = p;
    }

    public void addPlayer(Player p) { if (!players.contains(p)) players.add(p); }
    public void removePlayer(Player p) { players.remove(p); }
    public void removeAll() { players.clear(); }
}
