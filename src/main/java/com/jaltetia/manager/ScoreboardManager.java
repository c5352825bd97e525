/*
 * Refreshes, once a second, a private sidebar for each online player showing name, rank and
 * balance. Each player gets one Scoreboard, created on first update and kept in boards; the
 * repeating task drops boards whose players have left before redrawing. Players who turned the
 * scoreboard off in SettingsManager get the server's main board instead. start has to be called
 * once to begin the updates; update can also be called directly for an immediate redraw.
 */
package com.jaltetia.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {
    private final JavaPlugin plugin;
    private final EconomyManager economyManager;
    private final RankManager rankManager;
    private final SettingsManager settingsManager;
    private final Map<UUID, Scoreboard> boards = new HashMap<>();

    public ScoreboardManager(JavaPlugin plugin, EconomyManager economyManager, RankManager rankManager,
                             SettingsManager settingsManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
        this.rankManager = rankManager;
        this.settingsManager = settingsManager;
    }

    public void start() {
        // Both delay and period are 20 ticks, so the first run is one second after start and then
        // every second.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Boards of players who have left are dropped, so the map holds only online players.
            boards.keySet().removeIf(id -> Bukkit.getPlayer(id) == null);
            for (Player player : Bukkit.getOnlinePlayers()) {
                update(player);
            }
        }, 20L, 20L);
    }

    public void update(Player player) {
        // A player who turned the scoreboard off in /settings gets the main board, which has no
        // sidebar; turning it back on hands the private board back on the next update.
        if (!settingsManager.isScoreboardEnabled(player.getUniqueId())) {
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            return;
        }
        // One board per player, reused on every update while the player stays online.
        Scoreboard board = boards.computeIfAbsent(player.getUniqueId(), id -> Bukkit.getScoreboardManager().getNewScoreboard());
        Objective objective = board.getObjective("jaltetia");
        if (objective == null) {
            objective = board.registerNewObjective("jaltetia", "dummy", ChatColor.GOLD + "JaltetiaEssential");
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        }

        // Rank and balance lines change their text, so old entries are reset first; otherwise each
        // old text would stay as an extra line.
        resetEntries(board);

        // Higher scores show higher, so 6 down to 1 gives the top-to-bottom order; the colour code
        // makes the blank line a distinct entry.
        objective.getScore(ChatColor.YELLOW + " ").setScore(6);
        objective.getScore(ChatColor.WHITE + "Player: " + ChatColor.GREEN + player.getName()).setScore(5);
        objective.getScore(ChatColor.WHITE + "Rank:").setScore(4);
        objective.getScore(rankManager.getRankColored(player.getUniqueId())).setScore(3);
        objective.getScore(ChatColor.WHITE + "Balance:").setScore(2);
        objective.getScore(ChatColor.GOLD + economyManager.formatBalance(economyManager.getBalance(player.getUniqueId()))).setScore(1);

        player.setScoreboard(board);
    }

    private void resetEntries(Scoreboard board) {
        for (String entry : board.getEntries()) {
            board.resetScores(entry);
        }
    }
}
