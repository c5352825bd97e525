package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Balances by UUID, kept in memory and written to balances.yml under "balances.<uuid>" only by
 * saveAll, which the plugin calls on disable.
 */
public class EconomyManager implements Listener {
    private final JavaPlugin plugin;
    private final File dataFile;
    private final FileConfiguration dataConfig;
    private final Map<UUID, Double> balances = new HashMap<>();

    public EconomyManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "balances.yml");
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create balances.yml");
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        load();
    }

    public double getBalance(UUID uuid) {
        // A player with no entry reads as 0.0, not the starting balance, until onJoin has given
        // them one.
        return balances.getOrDefault(uuid, 0.0);
    }

    public void setBalance(UUID uuid, double amount) {
        balances.put(uuid, amount);
    }

    public void deposit(UUID uuid, double amount) {
        // Creates the entry if it is missing, counting up from 0.0.
        balances.put(uuid, getBalance(uuid) + amount);
    }

    /**
     * Callers pay or hand out goods only on true, so a short balance must leave everything as it
     * was.
     */
    public boolean withdraw(UUID uuid, double amount) {
        double current = getBalance(uuid);
        // A negative amount is refused, so withdraw can never add money. A balance exactly equal
        // to the amount may be drawn down to 0.
        if (amount < 0 || current < amount) return false;
        balances.put(uuid, current - amount);
        return true;
    }

    public String formatBalance(double amount) {
        // Locale.US so the separators read "$1,234.50" whatever the server's default locale is.
        return String.format(Locale.US, "$%,.2f", amount);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Only a player without an account gets the starting balance, so rejoining never resets it.
        if (!balances.containsKey(uuid)) {
            // Read from config.yml at each join, defaulting to 1000.0. The new account lives only
            // in memory until saveAll.
            balances.put(uuid, plugin.getConfig().getDouble("starting-balance", 1000.0));
        }
    }

    public void saveAll() {
        // Clearing first drops keys from the file that are no longer in the map.
        dataConfig.set("balances", null);
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            // The key is the UUID's string form, which load reads back with UUID.fromString.
            dataConfig.set("balances." + entry.getKey(), entry.getValue());
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save balances.yml");
        }
    }

    private void load() {
        ConfigurationSection section = dataConfig.getConfigurationSection("balances");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            try {
                balances.put(UUID.fromString(key), section.getDouble(key));
            } catch (IllegalArgumentException ignored) {
                // A key that is not a UUID cannot belong to a player, so it is dropped.
            }
        }
    }
}
