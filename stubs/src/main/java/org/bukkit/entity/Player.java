// Stand-in for the Paper server API: an online player.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    String getName();
    void setDisplayName(String name);
    void setPlayerListName(String name);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    void setFlying(boolean value);
    boolean isSprinting();
    void chat(String msg);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void setScoreboard(Scoreboard scoreboard);
    /** Abstract here (a default in Audience) so that the stand-in's player records it. */
    @Override
    void sendActionBar(Component message);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);
}
