/*
 * Sells crate openings through a chest menu: each click withdraws a key price through
 * EconomyManager and gives one random reward from that crate. Crates live in an insertion-ordered
 * map keyed by lower-case name. The constructor fills it from crates.yml; setCrate and setKeyPrice
 * replace entries and write the whole map back through save. openCrateShop lays the map out as
 * icons, and onClick maps an icon back to its crate by the stripped display name, so icon names
 * and map keys must match exactly.
 */
package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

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
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Crates, each a key price and a list of reward stacks, kept in memory and written to crates.yml
 * under "crates.<name>". Names are stored lower case.
 */
public class CrateManager implements Listener {
    /**
     * The shop is recognised by this title alone, so it must stay unique among inventory titles.
     */
    private static final String SHOP_TITLE = ChatColor.GOLD + "Crate Shop";

    private final JavaPlugin plugin;
    private final EconomyManager economyManager;
    private final File dataFile;
    private final FileConfiguration dataConfig;
    /**
     * Insertion order sets the icon order in the shop; replacing an existing key keeps its place.
     */
    private final Map<String, Crate> crates = new LinkedHashMap<>();

    /**
     * Immutable, so a price or reward change puts a new record into the map.
     */
    private record Crate(double keyPrice, List<ItemStack> rewards) {
    }

    public CrateManager(JavaPlugin plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
        this.dataFile = new File(plugin.getDataFolder(), "crates.yml");
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create crates.yml");
            }
        }
        // load runs after this assignment because it reads from dataConfig.
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        load();
    }

    public void openCrateShop(Player player) {
        if (crates.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "No crates have been set up yet.");
            return;
        }
        // Rounds up to whole rows of 9, capped at six rows: 1 crate gives 9, 10 give 18, 60 give
        // 63 and are capped to 54.
        int size = Math.min(54, ((crates.size() - 1) / 9 + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, size, SHOP_TITLE);
        int slot = 0;
        for (Map.Entry<String, Crate> entry : crates.entrySet()) {
            // With more than 54 crates, the extras get no icon.
            if (slot >= size) break;
            inv.setItem(slot++, makeIcon(entry.getKey(), entry.getValue()));
        }
        player.openInventory(inv);
    }

    /**
     * Replacing a crate keeps its key price; a new crate costs nothing until /setkeyprice.
     */
    public void setCrate(String name, List<ItemStack> rewards) {
        String key = name.toLowerCase();
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack item : rewards) {
            // Empty slots and air are skipped, and clones keep later edits to the source stacks
            // out of the crate.
            if (item != null && item.getType() != Material.AIR) copies.add(item.clone());
        }
        Crate old = crates.get(key);
        // For example, replacing a crate priced 50 keeps 50; a new name starts at 0.0.
        crates.put(key, new Crate(old == null ? 0.0 : old.keyPrice(), copies));
        save();
    }

    public boolean setKeyPrice(String name, double price) {
        String key = name.toLowerCase();
        Crate crate = crates.get(key);
        // An unknown name creates nothing and returns false, so the caller can report it.
        if (crate == null) return false;
        crates.put(key, new Crate(price, crate.rewards()));
        save();
        return true;
    }

    public List<String> getCrateNames() {
        // A copy, so callers cannot change the map through it.
        return new ArrayList<>(crates.keySet());
    }

    public boolean crateExists(String name) {
        return crates.containsKey(name.toLowerCase());
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!SHOP_TITLE.equals(event.getView().getTitle())) return;
        // Cancelled before any other check so nothing can be moved into or out of the shop.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Clicks in the player's own inventory are still cancelled above but open nothing.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta() || !clicked.getItemMeta().hasDisplayName()) return;
        // The crate is read from the icon's name rather than its slot, so a crate added or removed
        // while the shop is open cannot shift a click onto the wrong crate.
        String name = ChatColor.stripColor(clicked.getItemMeta().getDisplayName()).toLowerCase();
        Crate crate = crates.get(name);
        if (crate == null) return;

        // Checked before withdrawing, so an empty crate costs nothing; nextInt(0) would also
        // throw.
        if (crate.rewards().isEmpty()) {
            player.sendMessage(ChatColor.RED + "This crate has no rewards yet.");
            return;
        }
        // withdraw refuses a negative price or a short balance and leaves the balance unchanged.
        if (!economyManager.withdraw(player.getUniqueId(), crate.keyPrice())) {
            player.sendMessage(ChatColor.RED + "Not enough money. A key costs " + economyManager.formatBalance(crate.keyPrice()) + ".");
            return;
        }

        // Each reward is equally likely, so with 4 rewards each has a 1 in 4 chance. Cloning keeps
        // the stored stack unchanged.
        ItemStack reward = crate.rewards().get(ThreadLocalRandom.current().nextInt(crate.rewards().size())).clone();
        // What does not fit is dropped at the player's feet, since the key is already paid for.
        for (ItemStack leftover : player.getInventory().addItem(reward).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "You opened a " + ChatColor.GOLD + name + ChatColor.GREEN + " crate and got "
                + ChatColor.WHITE + reward.getAmount() + "x " + describe(reward) + ChatColor.GREEN + "!");
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // A drag is not a click, and items dragged into the shop would be lost when it closes.
        if (SHOP_TITLE.equals(event.getView().getTitle())) event.setCancelled(true);
    }

    public void save() {
        // Clearing the section first means crates no longer in the map also leave the file.
        dataConfig.set("crates", null);
        for (Map.Entry<String, Crate> entry : crates.entrySet()) {
            String base = "crates." + entry.getKey();
            dataConfig.set(base + ".key-price", entry.getValue().keyPrice());
            dataConfig.set(base + ".rewards", new ArrayList<>(entry.getValue().rewards()));
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save crates.yml");
        }
    }

    private void load() {
        ConfigurationSection section = dataConfig.getConfigurationSection("crates");
        if (section == null) return;
        // Keys are lower-cased on load, so two keys differing only in case end as one crate, with
        // the later one winning.
        for (String name : section.getKeys(false)) {
            List<ItemStack> rewards = new ArrayList<>();
            List<?> raw = dataConfig.getList("crates." + name + ".rewards");
            if (raw != null) {
                for (Object o : raw) {
                    // Entries that did not load as ItemStack are skipped.
                    if (o instanceof ItemStack item) rewards.add(item);
                }
            }
            // A missing price loads as 0.0.
            crates.put(name.toLowerCase(), new Crate(dataConfig.getDouble("crates." + name + ".key-price", 0.0), rewards));
        }
    }

    private ItemStack makeIcon(String name, Crate crate) {
        ItemStack icon = new ItemStack(Material.CHEST);
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            // onClick strips the colour from this name to find the crate, so it must be the map
            // key plus colour codes only.
            meta.setDisplayName(ChatColor.GOLD + name);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Key price: " + ChatColor.GOLD + economyManager.formatBalance(crate.keyPrice()));
            lore.add(ChatColor.GRAY + "Rewards: " + ChatColor.WHITE + crate.rewards().size());
            lore.add("");
            lore.add(ChatColor.YELLOW + "Click to buy a key and open");
            meta.setLore(lore);
            icon.setItemMeta(meta);
        }
        return icon;
    }

    private String describe(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) return item.getItemMeta().getDisplayName();
        // Without a custom name, DIAMOND_SWORD reads as "diamond sword".
        return item.getType().name().toLowerCase().replace('_', ' ');
    }
}
