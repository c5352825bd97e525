package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Homes in homes.yml under "homes.<uuid>.<name>", written on every change because nothing else
 * saves this file. Names arrive lower case from HomeCommand.
 */
public class HomeManager {
    /**
     * The first of HomeCommand's icon presets ("Base"), so the edit menu shows a selection for a
     * home whose icon was never changed.
     */
    private static final Material DEFAULT_ICON = Material.OAK_LOG;

    private final JavaPlugin plugin;
    private final RankManager rankManager;
    private final File dataFile;
    private final FileConfiguration dataConfig;

    public HomeManager(JavaPlugin plugin, RankManager rankManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
        this.dataFile = new File(plugin.getDataFolder(), "homes.yml");
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create homes.yml");
            }
        }
        // Nothing is cached here; every read and write goes through dataConfig, the in-memory copy
        // of homes.yml.
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * In the order the homes were set. A home whose world is not loaded maps to null so the menu
     * still lists it while teleporting to it is refused.
     */
    public Map<String, Location> getHomes(UUID uuid) {
        Map<String, Location> homes = new LinkedHashMap<>();
        ConfigurationSection section = dataConfig.getConfigurationSection("homes." + uuid);
        if (section == null) return homes;
        // Keys come back in file order, so homes stay in the order they were first set.
        for (String name : section.getKeys(false)) {
            String base = "homes." + uuid + "." + name;
            String worldName = dataConfig.getString(base + ".world");
            // A home with no stored world name also maps to null.
            World world = worldName == null ? null : Bukkit.getWorld(worldName);
            homes.put(name, world == null ? null : new Location(world,
                    dataConfig.getDouble(base + ".x"), dataConfig.getDouble(base + ".y"), dataConfig.getDouble(base + ".z"),
                    (float) dataConfig.getDouble(base + ".yaw"), (float) dataConfig.getDouble(base + ".pitch")));
        }
        return homes;
    }

    /**
     * The limit is read from home-limits.<rank in lower case>, so rank VIP reads home-limits.vip.
     * No rank, or a rank not listed, gets home-limits.member, which is 1 when unset.
     */
    public int getHomeLimit(Player player) {
        String rank = rankManager.getRankName(player.getUniqueId());
        int memberLimit = plugin.getConfig().getInt("home-limits.member", 1);
        if (rank == null) return memberLimit;
        return plugin.getConfig().getInt("home-limits." + rank.toLowerCase(), memberLimit);
    }

    public Material getHomeIcon(UUID uuid, String name) {
        String stored = dataConfig.getString("homes." + uuid + "." + name + ".icon");
        // An unknown stored name falls back to DEFAULT_ICON instead of failing.
        Material icon = stored == null ? null : Material.matchMaterial(stored);
        return icon == null ? DEFAULT_ICON : icon;
    }

    public void setHomeIcon(UUID uuid, String name, Material icon) {
        // Without this check the icon key alone would create a home with no position.
        if (!hasHome(uuid, name)) return;
        dataConfig.set("homes." + uuid + "." + name + ".icon", icon.name());
        save();
    }

    /**
     * Moving an existing home keeps its icon and its place in the order.
     */
    public void setHome(UUID uuid, String name, Location location) {
        String base = "homes." + uuid + "." + name;
        // A location with no world stores null, and getHomes then returns that home as null.
        dataConfig.set(base + ".world", location.getWorld() == null ? null : location.getWorld().getName());
        dataConfig.set(base + ".x", location.getX());
        dataConfig.set(base + ".y", location.getY());
        dataConfig.set(base + ".z", location.getZ());
        // Yaw and pitch are floats, stored as doubles and cast back in getHomes.
        dataConfig.set(base + ".yaw", (double) location.getYaw());
        dataConfig.set(base + ".pitch", (double) location.getPitch());
        save();
    }

    public void deleteHome(UUID uuid, String name) {
        // Nulling the whole section removes the home together with its icon.
        dataConfig.set("homes." + uuid + "." + name, null);
        save();
    }

    public boolean hasHome(UUID uuid, String name) {
        // True only for a section, so a bare value at this path does not count as a home.
        return dataConfig.isConfigurationSection("homes." + uuid + "." + name);
    }

    private void save() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save homes.yml");
        }
    }
}
