package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Players' ranks, stored in ranks.yml under "players.<uuid>". The ranks themselves and their
 * colours come from the "ranks" section of config.yml; a player without a rank is shown as Member.
 */
public class RankManager implements Listener {
    private static final String DEFAULT_RANK = "Member";

    private final JavaPlugin plugin;
    private final File dataFile;
    private final FileConfiguration dataConfig;

    public RankManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "ranks.yml");
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create ranks.yml");
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Null for a player with no rank; callers that need a name fall back to Member themselves.
     */
    public String getRankName(UUID uuid) {
        // Read straight from ranks.yml on every call; nothing is cached.
        return dataConfig.getString("players." + uuid);
    }

    public String getRankColored(UUID uuid) {
        String rank = getRankName(uuid);
        if (rank == null) rank = DEFAULT_RANK;
        return getColor(rank) + rank;
    }

    public List<String> getRankNames() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("ranks");
        // Ranks come in config.yml key order; the list is empty when there is no ranks section.
        return section == null ? new ArrayList<>() : new ArrayList<>(section.getKeys(false));
    }

    /**
     * Returns the name as written in config.yml, so "vip" typed in a command is stored as "VIP".
     */
    public String matchRank(String input) {
        for (String rank : getRankNames()) {
            // Matching ignores case, and the first match in config order wins.
            if (rank.equalsIgnoreCase(input)) return rank;
        }
        return null;
    }

    public void setRank(UUID uuid, String rank) {
        // A null rank removes the entry, so the player shows as Member again.
        dataConfig.set("players." + uuid, rank);
        // Written at once so a rank given just before a crash is not lost.
        save();
        Player player = Bukkit.getPlayer(uuid);
        // An offline player gets the new name on their next join, through onJoin.
        if (player != null) apply(player);
    }

    public void applyAllOnline() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            apply(player);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The name is set again from the stored rank on every join.
        apply(event.getPlayer());
    }

    public void save() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save ranks.yml");
        }
    }

    private void apply(Player player) {
        String rank = getRankName(player.getUniqueId());
        if (rank == null) rank = DEFAULT_RANK;
        // RESET keeps the rank colour from running into the player's name.
        String name = getColor(rank) + "[" + rank + "] " + ChatColor.RESET + player.getName();
        player.setDisplayName(name);
        player.setPlayerListName(name);
    }

    private ChatColor getColor(String rank) {
        // The config key is the rank as written, so the colour is looked up by the matched name;
        // an unknown rank or colour name falls back to gray rather than failing.
        String matched = matchRank(rank);
        // A rank kept in ranks.yml but no longer listed in config.yml still shows, in gray.
        String colorName = matched == null ? null : plugin.getConfig().getString("ranks." + matched);
        if (colorName == null) return ChatColor.GRAY;
        try {
            // Colour names are trimmed and upper-cased, so "dark_aqua " matches DARK_AQUA.
            return ChatColor.valueOf(colorName.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return ChatColor.GRAY;
        }
    }
}
