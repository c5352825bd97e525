// Stand-in for the Paper server API: the server that Bukkit's statics delegate to.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Declares only a subset of Paper's Server methods, so any other server call will not compile
 * against this stub.
 */
public interface Server {
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    World getWorld(String name);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    int broadcastMessage(String message);
    BukkitScheduler getScheduler();
    ScoreboardManager getScoreboardManager();
    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
    PlayerProfile createPlayerProfile(UUID uniqueId, String name);
    Entity getEntity(UUID uuid);
    PluginManager getPluginManager();
    PluginCommand getPluginCommand(String name);
    Logger getLogger();
}
