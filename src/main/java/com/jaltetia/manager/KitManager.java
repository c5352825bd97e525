/*
 * Stores kit definitions in kits.yml under "kits.<lowercased name>", each with a required rank, a
 * cooldown in seconds and numbered item entries, and saves the file right after every change.
 * Reads rebuild a KitData record from the loaded configuration, putting items back in numeric key
 * order. Per-player cooldowns are kept only in memory, as expiry times in epoch milliseconds, so a
 * new instance starts with none. Every public method lowercases the kit name, so names that differ
 * only in case refer to the same kit.
 */
package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class KitManager {
    
    private final JavaPlugin plugin;
    private final File dataFile;
    private final FileConfiguration dataConfig;

    /**
     * The name is the lowercased key, not the casing the caller used; items come without gaps and
     * in stored order.
     */
    public record KitData(String name, String requiredRank, long cooldownSeconds, List<ItemStack> items) {}
    /**
     * Outer key is the lowercased kit name, inner map goes from player UUID to the expiry time in
     * epoch milliseconds.
     */
    private final Map<String, Map<UUID, Long>> cooldowns = new HashMap<>();

    /**
     * Creates the data folder and an empty file when missing; a creation failure is only logged
     * and loading still goes ahead.
     */
    public KitManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "kits.yml");
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create kits.yml");
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public boolean kitExists(String name) {
        return dataConfig.contains("kits." + name.toLowerCase());
    }

    public void createKit(String name, String requiredRank, long cooldownSeconds) {
        String path = "kits." + name.toLowerCase();
        // A blank rank is stored as "all", the same fallback getKit uses; calling this on an
        // existing kit replaces rank and cooldown but keeps its items.
        dataConfig.set(path + ".requiredRank", requiredRank.isBlank() ? "all" : requiredRank);
        dataConfig.set(path + ".cooldown", cooldownSeconds);
        save();
    }

    public boolean deleteKit(String name) {
        if (!kitExists(name)) return false;
        dataConfig.set("kits." + name.toLowerCase(), null);
        // Cooldowns are dropped too, so a kit later recreated under the same name starts with
        // none.
        cooldowns.remove(name.toLowerCase());
        save();
        return true;
    }

    public void setKitItems(String name, List<ItemStack> items) {
        String path = "kits." + name.toLowerCase() + ".items";
        // Clearing first matters: a shorter new list would otherwise leave old entries at higher
        // indices.
        dataConfig.set(path, null); // Clear existing
        // The index advances only for stored items, so keys stay contiguous; [sword, null, apple]
        // is stored as 0=sword, 1=apple.
        int index = 0;
        for (ItemStack item : items) {
            if (item != null && item.getType() != Material.AIR) {
                dataConfig.set(path + "." + index, item);
                index++;
            }
        }
        save();
    }

    public KitData getKit(String name) {
        String key = name.toLowerCase();
        String base = "kits." + key;
        if (!dataConfig.contains(base)) return null;

        String requiredRank = dataConfig.getString(base + ".requiredRank", "all");
        // A missing cooldown falls back to 86400 seconds, one day.
        long cooldown = dataConfig.getLong(base + ".cooldown", 86400L);
        
        List<ItemStack> items = new ArrayList<>();
        ConfigurationSection itemSection = dataConfig.getConfigurationSection(base + ".items");
        if (itemSection != null) {
            // Keys are strings, so they are parsed and sorted as numbers ("2" before "10");
            // non-numeric keys map to -1 and are filtered out.
            List<Integer> indices = itemSection.getKeys(false).stream()
                .map(k -> {
                    try { return Integer.parseInt(k); } 
                    catch (NumberFormatException e) { return -1; }
                })
                .filter(k -> k >= 0)
                .sorted()
                .collect(Collectors.toList());
            
            for (int i : indices) {
                ItemStack item = itemSection.getItemStack(String.valueOf(i));
                // Entries that do not load as an item are skipped rather than added as null.
                if (item != null) items.add(item);
            }
        }

        return new KitData(key, requiredRank, cooldown, items);
    }

    public List<KitData> getAllKits() {
        List<KitData> list = new ArrayList<>();
        ConfigurationSection section = dataConfig.getConfigurationSection("kits");
        if (section == null) return list;

        for (String key : section.getKeys(false)) {
            // getKit lowercases the key again, so a key stored with capitals points to a different
            // path and is skipped.
            KitData kit = getKit(key);
            if (kit != null) list.add(kit);
        }
        return list;
    }

    public long getRemainingCooldown(UUID uuid, String name) {
        Map<UUID, Long> map = cooldowns.get(name.toLowerCase());
        if (map == null) return 0;
        Long expiry = map.get(uuid);
        if (expiry == null) return 0;

        // Integer division truncates: an expiry 2500 ms away gives 2 seconds, and a past expiry
        // goes negative and is clamped to 0.
        long remaining = (expiry - System.currentTimeMillis()) / 1000L;
        return Math.max(0, remaining);
    }

    public void setCooldown(UUID uuid, String name, long seconds) {
        // Zero or negative durations record nothing, so getRemainingCooldown keeps returning 0.
        if (seconds <= 0) return;
        cooldowns.computeIfAbsent(name.toLowerCase(), k -> new HashMap<>())
                .put(uuid, System.currentTimeMillis() + (seconds * 1000L));
    }

    /**
     * A failed write is only logged; the in-memory configuration keeps the changes.
     */
    private void save() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save kits.yml");
        }
    }
}
