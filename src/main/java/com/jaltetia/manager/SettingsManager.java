/*
 * Keeps per-player on/off preferences in settings.yml under "players.<uuid>.<key>" for six keys:
 * allow-tpa, allow-trade, allow-msg, scoreboard, combat-warn and home-warmup. Every getter
 * defaults to true when the key is unset, so each option is on until the player switches it off.
 * Each toggle reads the current value, writes its inverse, saves the whole file at once and
 * returns the new value, so callers can report the state without a second read.
 */
package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class SettingsManager {
    private final JavaPlugin plugin;
    private final File dataFile;
    private final FileConfiguration dataConfig;

    /**
     * Creates the data folder and an empty file if missing; a creation failure is only logged and
     * loading still goes ahead.
     */
    public SettingsManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "settings.yml");
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create settings.yml");
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public boolean isTpaEnabled(UUID uuid) {
        // Unset means enabled.
        return dataConfig.getBoolean(path(uuid, "allow-tpa"), true);
    }

    public boolean isTradeEnabled(UUID uuid) {
        return dataConfig.getBoolean(path(uuid, "allow-trade"), true);
    }

    public boolean isMsgEnabled(UUID uuid) {
        return dataConfig.getBoolean(path(uuid, "allow-msg"), true);
    }

    public boolean toggleTpa(UUID uuid) {
        // For a player with nothing stored the current value is true, so the first toggle writes
        // false.
        boolean newValue = !isTpaEnabled(uuid);
        dataConfig.set(path(uuid, "allow-tpa"), newValue);
        // Every toggle saves the whole file right away.
        save();
        return newValue;
    }

    public boolean toggleTrade(UUID uuid) {
        boolean newValue = !isTradeEnabled(uuid);
        dataConfig.set(path(uuid, "allow-trade"), newValue);
        save();
        return newValue;
    }

    public boolean toggleMsg(UUID uuid) {
        boolean newValue = !isMsgEnabled(uuid);
        dataConfig.set(path(uuid, "allow-msg"), newValue);
        save();
        return newValue;
    }

    public boolean isScoreboardEnabled(UUID uuid) {
        return dataConfig.getBoolean(path(uuid, "scoreboard"), true);
    }

    public boolean toggleScoreboard(UUID uuid) {
        boolean newValue = !isScoreboardEnabled(uuid);
        dataConfig.set(path(uuid, "scoreboard"), newValue);
        save();
        return newValue;
    }

    public boolean isCombatWarnEnabled(UUID uuid) {
        return dataConfig.getBoolean(path(uuid, "combat-warn"), true);
    }

    public boolean toggleCombatWarn(UUID uuid) {
        boolean newValue = !isCombatWarnEnabled(uuid);
        dataConfig.set(path(uuid, "combat-warn"), newValue);
        save();
        return newValue;
    }

    public boolean isHomeWarmupEnabled(UUID uuid) {
        return dataConfig.getBoolean(path(uuid, "home-warmup"), true);
    }

    public boolean toggleHomeWarmup(UUID uuid) {
        boolean newValue = !isHomeWarmupEnabled(uuid);
        dataConfig.set(path(uuid, "home-warmup"), newValue);
        save();
        return newValue;
    }

    /**
     * Public so callers can save explicitly; a failed write is only logged and the values stay in
     * memory.
     */
    public void save() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save settings.yml");
        }
    }

    private String path(UUID uuid, String key) {
        // The UUID's string form becomes one path segment, for example "players.<uuid>.allow-tpa".
        return "players." + uuid + "." + key;
    }
}
