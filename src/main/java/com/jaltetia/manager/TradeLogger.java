/*
 * Records completed trades in trade-log.yml in the plugin's data folder and reads them back as
 * TradeRecord values. Each trade is stored under "trades.<id>" with both sides' UUID, name, coins
 * and item stacks. Its id is appended to the "entries" list, which holds ids oldest first and is
 * capped at MAX_LOGS. Reads go through buildRecord against the in-memory configuration, and log
 * and markRolledBack write the whole file through save as soon as they change it.
 */
package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class TradeLogger {

    /**
     * Upper bound on the "entries" list; once a new id pushes it past this, the oldest ids and
     * their trade sections are removed.
     */
    private static final int MAX_LOGS = 200;
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final JavaPlugin plugin;
    private final File logFile;
    /**
     * In-memory copy of the log file, loaded once in the constructor; every read works on it, and
     * each write changes it before save writes the whole file.
     */
    private FileConfiguration logConfig;

    public TradeLogger(JavaPlugin plugin) {
        this.plugin = plugin;
        this.logFile = new File(plugin.getDataFolder(), "trade-log.yml");

        if (!logFile.exists()) {
            try {
                // The folder is made first because createNewFile does not create missing parent
                // directories; a failure is only logged.
                plugin.getDataFolder().mkdirs();
                logFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create trade-log.yml");
            }
        }
        logConfig = YamlConfiguration.loadConfiguration(logFile);
    }

    // Log a completed trade
    public void log(
        UUID leftUuid, String leftName,
        UUID rightUuid, String rightName,
        List<ItemStack> leftItems, List<ItemStack> rightItems,
        long leftCoins, long rightCoins
    ) {
        // A copy of the stored id list, so it can be appended to and trimmed before being written
        // back in a single set.
        List<String> entries = new ArrayList<>(logConfig.getStringList("entries"));

        // The id is the current time in milliseconds; a trade logged within the same millisecond
        // as an earlier one takes the next free number, so it never overwrites another's fields.
        long stamp = System.currentTimeMillis();
        while (logConfig.contains("trades." + stamp)) stamp++;
        String id = String.valueOf(stamp);
        String base = "trades." + id;

        logConfig.set(base + ".timestamp", DATE_FMT.format(new Date()));
        logConfig.set(base + ".left.uuid", leftUuid.toString());
        logConfig.set(base + ".left.name", leftName);
        logConfig.set(base + ".left.coins", leftCoins);
        logConfig.set(base + ".right.uuid", rightUuid.toString());
        logConfig.set(base + ".right.name", rightName);
        logConfig.set(base + ".right.coins", rightCoins);

        // li and ri count only the stacks actually stored, so item keys run from 0 without gaps:
        // left items [stone, null, air, dirt] are saved as left.items.0 = stone and left.items.1 =
        // dirt.
        int li = 0;
        for (ItemStack item : leftItems) {
            if (item != null && !item.getType().isAir()) {
                logConfig.set(base + ".left.items." + li, item);
                li++;
            }
        }
        int ri = 0;
        for (ItemStack item : rightItems) {
            if (item != null && !item.getType().isAir()) {
                logConfig.set(base + ".right.items." + ri, item);
                ri++;
            }
        }

        entries.add(id);

        // Trim to MAX_LOGS
        while (entries.size() > MAX_LOGS) {
            // Index 0 is the oldest id because ids are only ever appended at the end, and its
            // whole "trades.<id>" section is cleared with it. Example: with 200 ids stored,
            // logging a 201st drops the first.
            String old = entries.remove(0);
            logConfig.set("trades." + old, null);
        }

        logConfig.set("entries", entries);
        save();
    }

    // Returns all trade records involving a player
    public List<TradeRecord> getLogsForPlayer(UUID uuid) {
        // Scans every stored id and matches the player against either side's UUID string, so a
        // trade is included whether they were left or right; matches come out oldest first, in
        // list order, until the reverse below.
        List<String> entries = logConfig.getStringList("entries");
        List<TradeRecord> result = new ArrayList<>();
        for (String id : entries) {
            String base = "trades." + id;
            String leftUuidStr = logConfig.getString(base + ".left.uuid", "");
            String rightUuidStr = logConfig.getString(base + ".right.uuid", "");
            boolean isLeft = leftUuidStr.equals(uuid.toString());
            boolean isRight = rightUuidStr.equals(uuid.toString());
            if (!isLeft && !isRight) continue;
            result.add(buildRecord(id, base));
        }
        // newest first
        Collections.reverse(result);
        return result;
    }

    /**
     * Marks a trade as rolled back and saves; false when it already was, so no trade is handed
     * back twice.
     */
    public boolean markRolledBack(String id) {
        // The flag lives inside the trade's own section, so it goes away with the trade when that
        // trade is trimmed from the log.
        String path = "trades." + id + ".rolled-back";
        if (logConfig.getBoolean(path, false)) return false;
        logConfig.set(path, true);
        save();
        return true;
    }

    // Get a specific log record by ID
    public TradeRecord getRecord(String id) {
        // Returns null for an id that was never logged or has since been trimmed past MAX_LOGS.
        if (!logConfig.contains("trades." + id)) return null;
        return buildRecord(id, "trades." + id);
    }

    /**
     * Reads one trade section into a TradeRecord, using placeholder values for a missing name,
     * coin count or timestamp; stored entries that do not read back as item stacks are left out of
     * the lists.
     */
    private TradeRecord buildRecord(String id, String base) {
        UUID leftUuid = UUID.fromString(logConfig.getString(base + ".left.uuid", "00000000-0000-0000-0000-000000000000"));
        UUID rightUuid = UUID.fromString(logConfig.getString(base + ".right.uuid", "00000000-0000-0000-0000-000000000000"));
        String leftName = logConfig.getString(base + ".left.name", "?");
        String rightName = logConfig.getString(base + ".right.name", "?");
        long leftCoins = logConfig.getLong(base + ".left.coins", 0);
        long rightCoins = logConfig.getLong(base + ".right.coins", 0);
        String timestamp = logConfig.getString(base + ".timestamp", "?");

        List<ItemStack> leftItems = new ArrayList<>();
        ConfigurationSection leftSection = logConfig.getConfigurationSection(base + ".left.items");
        if (leftSection != null) {
            for (String k : leftSection.getKeys(false)) {
                ItemStack item = logConfig.getItemStack(base + ".left.items." + k);
                if (item != null) leftItems.add(item);
            }
        }

        List<ItemStack> rightItems = new ArrayList<>();
        ConfigurationSection rightSection = logConfig.getConfigurationSection(base + ".right.items");
        if (rightSection != null) {
            for (String k : rightSection.getKeys(false)) {
                ItemStack item = logConfig.getItemStack(base + ".right.items." + k);
                if (item != null) rightItems.add(item);
            }
        }

        return new TradeRecord(id, timestamp, leftUuid, leftName, rightUuid, rightName,
            leftItems, rightItems, leftCoins, rightCoins);
    }

    /**
     * Write failures are logged and not rethrown, so the in-memory change stays visible to later
     * reads even if the file was not updated.
     */
    private void save() {
        try { logConfig.save(logFile); }
        catch (IOException e) { plugin.getLogger().severe("Failed to save trade-log.yml"); }
    }

    // ── Data Record ───────────────────────────────────────────────────────────

    public record TradeRecord(
        String id,
        String timestamp,
        UUID leftUuid,
        String leftName,
        UUID rightUuid,
        String rightName,
        List<ItemStack> leftItems,
        List<ItemStack> rightItems,
        long leftCoins,
        long rightCoins
    ) {}
}
