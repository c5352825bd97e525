/*
 * Keeps a running bounty total for each target in bounties.yml, reading and writing the YAML
 * configuration directly instead of holding a separate map. Every change is saved to disk at once.
 * Claiming returns the whole accumulated total and deletes the entry, and getAllSorted lists the
 * positive totals from highest to lowest.
 */
package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class BountyManager {
    private final JavaPlugin plugin;
    private final File dataFile;
    private final FileConfiguration dataConfig;

    public BountyManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "bounties.yml");
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create bounties.yml");
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public void addBounty(UUID target, double amount) {
        // Amounts accumulate, so a 100 bounty followed by a 50 bounty on the same target stores
        // 150.
        double current = dataConfig.getDouble("bounties." + target, 0.0);
        dataConfig.set("bounties." + target, current + amount);
        save();
    }

    public double getBounty(UUID target) {
        return dataConfig.getDouble("bounties." + target, 0.0);
    }

    public boolean hasBounty(UUID target) {
        return getBounty(target) > 0.0;
    }

    public double claimBounty(UUID target) {
        double amount = getBounty(target);
        // A missing or non-positive total returns 0.0 without changing the file.
        if (amount <= 0.0)
            return 0.0;
        // Setting the path to null deletes the key, so afterwards getBounty returns 0.0 and
        // getAllSorted omits this target.
        dataConfig.set("bounties." + target, null);
        save();
        return amount;
    }

    public List<Map.Entry<UUID, Double>> getAllSorted() {
        List<Map.Entry<UUID, Double>> list = new ArrayList<>();
        ConfigurationSection section = dataConfig.getConfigurationSection("bounties");
        if (section == null)
            return list;

        for (String key : section.getKeys(false)) {
            try {
                // Keys that are not valid UUIDs, and totals of zero or below, are left out of the
                // result.
                UUID uuid = UUID.fromString(key);
                double amount = section.getDouble(key, 0.0);
                if (amount > 0.0) {
                    list.add(Map.entry(uuid, amount));
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Comparing b before a sorts in descending order, so totals 50, 200 and 75 come back as
        // 200, 75, 50.
        list.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return list;
    }

    private void save() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save bounties.yml");
        }
    }
}
