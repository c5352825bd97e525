/*
 * Gates a fixed list of commands by rank, reading "ranks.<rank>" string lists from
 * rank-permissions.yml into a map of lowercased rank to lowercased command names. The command
 * listener lets OPs and commands outside AVAILABLE_COMMANDS or inside BASIC_COMMANDS through, and
 * cancels the rest unless the sender's rank set holds them. A 45-slot chest menu toggles commands
 * for one rank; each click edits the in-memory set at once, so checks change immediately, while
 * only the save button writes the file. playerEditingRank links an open menu to its rank from
 * opening until save or close. The constructor loads before ensureDefaults, so the owner rank has
 * fly after every start.
 */
package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class RankPermissionManager implements Listener {
    /**
     * The title is the only thing that marks the menu, in both the click and the close handler.
     */
    private static final String PERMS_TITLE = ChatColor.DARK_PURPLE + "Command Permissions";
    /**
     * List order is the slot order in the menu; commands not listed are never blocked by this
     * class.
     */
    private static final List<String> AVAILABLE_COMMANDS = List.of(
        "tp", "gamode", "fly", "vanish", "bal", "pay", "sell", "shop", "crateshop", "ah"
    );
    /**
     * These are always allowed, so of the ten listed commands only tp, gamode, fly and vanish are
     * actually gated.
     */
    private static final Set<String> BASIC_COMMANDS = Set.of(
        "bal", "pay", "sell", "shop", "crateshop", "ah"
    );

    private final JavaPlugin plugin;
    private final RankManager rankManager;
    private final File dataFile;
    private final FileConfiguration dataConfig;
    /**
     * Sets are changed in place by menu clicks, so the command check sees toggles before any save.
     */
    private final Map<String, Set<String>> rankPermissions = new HashMap<>();
    /**
     * Which rank each player's open menu edits; without an entry clicks are cancelled but change
     * nothing.
     */
    private final Map<UUID, String> playerEditingRank = new HashMap<>();

    public RankPermissionManager(JavaPlugin plugin, RankManager rankManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
        this.dataFile = new File(plugin.getDataFolder(), "rank-permissions.yml");

        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create rank-permissions.yml");
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        load();
        ensureDefaults();
    }

    public void openPermissionGui(Player player, String rankName) {
        String rankKey = normalizeRankKey(rankName);
        Inventory inv = Bukkit.createInventory(null, 45, PERMS_TITLE);
        
        // Fill background
        ItemStack filler = createFiller();
        // All 45 slots get filler first; commands and the save button then overwrite theirs,
        // leaving the rest of the bottom row as glass.
        for (int i = 0; i < 45; i++) inv.setItem(i, filler);

        // Render available commands in the top 36 slots (4 rows)
        renderPermissionItems(inv, rankKey);

        // Save Button
        ItemStack save = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta saveMeta = save.getItemMeta();
        if (saveMeta != null) {
            saveMeta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "SAVE & CLOSE");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Click to save permissions");
            saveMeta.setLore(lore);
            save.setItemMeta(saveMeta);
        }
        // Slot 40 is the middle of the fifth row (slots 36 to 44).
        inv.setItem(40, save);

        // Recorded before the menu opens so the first click already finds the rank.
        playerEditingRank.put(player.getUniqueId(), rankKey);
        player.openInventory(inv);
    }

    @EventHandler
    public void onPermissionClick(InventoryClickEvent event) {
        if (!PERMS_TITLE.equals(event.getView().getTitle())) return;
        // Cancelled before any other check so nothing can be taken out of the menu, even with no
        // rank recorded.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String rankKey = playerEditingRank.get(player.getUniqueId());
        if (rankKey == null) return;

        // computeIfAbsent adds an entry for a rank that had none, so a later save writes that rank
        // too.
        Set<String> allowed = rankPermissions.computeIfAbsent(rankKey, k -> new HashSet<>());
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;

        // The save button is recognised by material alone.
        if (clicked.getType() == Material.EMERALD_BLOCK) {
            save();
            player.closeInventory();
            player.sendMessage(ChatColor.GREEN + "✓ Permissions saved for rank: " + ChatColor.YELLOW + rankKey);
            playerEditingRank.remove(player.getUniqueId());
            return;
        }

        ItemMeta meta = clicked.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            String name = ChatColor.stripColor(meta.getDisplayName());
            // Colour codes are stripped, so the name reads "✓ /fly"; substring(3) drops the mark,
            // space and slash to give "fly". A tick means currently allowed, so clicking removes
            // it.
            if (name.startsWith("✓ /")) {
                String cmd = normalizeCommandKey(name.substring(3));
                allowed.remove(cmd);
                // Redrawing flips the clicked item's colour and label to match the changed set.
                renderPermissionItems(event.getView().getTopInventory(), rankKey);
            } else if (name.startsWith("✗ /")) {
                String cmd = normalizeCommandKey(name.substring(3));
                allowed.add(cmd);
                renderPermissionItems(event.getView().getTopInventory(), rankKey);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!PERMS_TITLE.equals(event.getView().getTitle())) return;
        // Closing without saving ends the edit, but toggles already made stay in memory and reach
        // the file only on a later save.
        playerEditingRank.remove(player.getUniqueId());
    }

    private void renderPermissionItems(Inventory inv, String rankKey) {
        ItemStack filler = createFiller();
        // The 36 command slots are cleared before drawing so no stale item stays behind.
        for (int i = 0; i < 36; i++) inv.setItem(i, filler);

        // getOrDefault with a fresh set reads without adding an entry for the rank.
        Set<String> allowed = rankPermissions.getOrDefault(rankKey, new HashSet<>());

        int slot = 0;
        for (String cmd : AVAILABLE_COMMANDS) {
            if (slot >= 36) break;
            boolean isAllowed = allowed.contains(normalizeCommandKey(cmd));
            Material material = isAllowed ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.YELLOW + (isAllowed ? "✓ " : "✗ ") + "/" + cmd);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Status: " + (isAllowed ? ChatColor.GREEN + "ALLOWED" : ChatColor.RED + "BLOCKED"));
                lore.add(ChatColor.GRAY + "Click to toggle");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot++, item);
        }
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (player.isOp()) return; // OPs bypass all permission checks

        String message = event.getMessage();
        if (message == null || message.length() < 2 || !message.startsWith("/")) return;

        // Only the first word is the command root, so "/fly on" checks "fly"; a plug-in prefix is
        // dropped, so "/jaltetiaessential:fly" is checked as "fly" too.
        String[] split = message.substring(1).split(" ");
        // A message such as "/ " splits into an empty array, hence this guard.
        if (split.length == 0) return;
        // Without a colon indexOf gives -1, so +1 keeps the whole word; "/Fly on" becomes "fly".
        String commandRoot = normalizeCommandKey(split[0].substring(split[0].indexOf(':') + 1));
        if (!AVAILABLE_COMMANDS.contains(commandRoot)) return;
        if (BASIC_COMMANDS.contains(commandRoot)) return; // Basic commands are universal

        String rankName = rankManager.getRankName(player.getUniqueId());
        if (rankName == null || rankName.isBlank()) {
            // Players without a rank are checked as "Member", which normalises to "member".
            rankName = "Member";
        }

        // A rank with no entry in the map cannot use any gated command.
        if (!canUseCommand(rankName, commandRoot)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "Your rank (" + ChatColor.YELLOW + rankName + ChatColor.RED + ") cannot use /" + commandRoot + ".");
        }
    }

    public boolean canUseCommand(String rankName, String command) {
        Set<String> allowed = rankPermissions.get(normalizeRankKey(rankName));
        // Unknown ranks get no commands rather than all.
        if (allowed == null) return false;
        return allowed.contains(normalizeCommandKey(command));
    }

    public Set<String> getRankCommands(String rankName) {
        // Returns the live set when the rank exists, so changes to it affect the map; otherwise a
        // detached empty set.
        return rankPermissions.getOrDefault(normalizeRankKey(rankName), new HashSet<>());
    }

    private ItemStack createFiller() {
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = glass.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            glass.setItemMeta(meta);
        }
        return glass;
    }

    private void load() {
        // Cleared first so reloading leaves no ranks missing from the file.
        rankPermissions.clear();
        ConfigurationSection section = dataConfig.getConfigurationSection("ranks");
        if (section == null) return;
        for (String rankName : section.getKeys(false)) {
            List<String> cmds = dataConfig.getStringList("ranks." + rankName);
            Set<String> normalized = new HashSet<>();
            for (String cmd : cmds) {
                normalized.add(normalizeCommandKey(cmd));
            }
            // Rank keys are lowercased; two file keys differing only in case end in one entry, the
            // later one read.
            rankPermissions.put(normalizeRankKey(rankName), normalized);
        }
    }

    public void save() {
        // Removing the whole section first keeps ranks no longer in the map from staying in the
        // file.
        dataConfig.set("ranks", null);
        for (Map.Entry<String, Set<String>> entry : rankPermissions.entrySet()) {
            // Copied into a list so the YAML writer stores a plain list; order follows the set and
            // is not fixed.
            dataConfig.set("ranks." + entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save rank-permissions.yml");
        }
    }

    private String normalizeRankKey(String rankName) {
        return rankName == null ? "member" : rankName.trim().toLowerCase();
    }

    private String normalizeCommandKey(String command) {
        // All slashes are removed, so " /Fly " becomes "fly".
        return command == null ? "" : command.trim().toLowerCase().replace("/", "");
    }

    private void ensureDefaults() {
        String ownerKey = normalizeRankKey("owner");
        // Runs after load and adds to any existing owner set, so fly is granted even if the file
        // left it out; the next save writes it.
        Set<String> owner = rankPermissions.computeIfAbsent(ownerKey, k -> new HashSet<>());
        owner.add("fly");
    }
}
