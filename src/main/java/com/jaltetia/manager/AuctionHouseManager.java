/*
 * Runs a chest-style auction house in which a player's held stack becomes a priced listing and
 * another player buys it by clicking it in a 54-slot inventory. The in-memory listing list is what
 * every view and purchase reads. Save rewrites the listings section of ah-data.yml from that list
 * after each listing and sale, and load rebuilds the list from the file once, in the constructor.
 * A click finds its listing through the slot map that openAh built for that player, so openAh must
 * run before a click can buy anything. A sale withdraws from the buyer and deposits to the seller
 * through EconomyManager before the item is handed over.
 */
package com.jaltetia.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class AuctionHouseManager implements Listener {
    /**
     * onAhClick recognises an auction view only by comparing the view title to this value, so the
     * inventory created in openAh and the click check must both use this constant.
     */
    private static final String AH_TITLE = ChatColor.DARK_GREEN + "Auction House";

    private final JavaPlugin plugin;
    private final EconomyManager economyManager;
    private final File dataFile;
    private final FileConfiguration dataConfig;

    /**
     * Kept in insertion order, and openAh shows only the first 45 listings in this order.
     */
    private final List<AuctionListing> listings = new ArrayList<>();
    /**
     * Maps each viewer to the GUI slots and the listings shown there. openAh rebuilds only the
     * opener's map, so one player's view never changes what another player's click buys.
     */
    private final Map<UUID, Map<Integer, AuctionListing>> slotMaps = new HashMap<>();
    /**
     * Restored from next-id by load and written back by save, so ids keep rising across restarts
     * instead of starting again at 1.
     */
    private int nextId = 1;

    public AuctionHouseManager(JavaPlugin plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
        this.dataFile = new File(plugin.getDataFolder(), "ah-data.yml");

        // On first run this creates the data folder and an empty file so that loading and later
        // saves have a file to use; a failure is only logged and construction goes on.
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create ah-data.yml");
            }
        }

        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // Load must come after dataConfig is assigned because it reads next-id and the listings
        // section from it.
        load();
    }

    public void openAh(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, AH_TITLE);
        // A fresh map ensures that slots from an earlier, longer listing set no longer map to
        // sold listings.
        Map<Integer, AuctionListing> slotMap = new HashMap<>();
        slotMaps.put(player.getUniqueId(), slotMap);

        int slot = 0;
        for (AuctionListing listing : listings) {
            // Only slots 0 to 44 hold listings, leaving the bottom row (45 to 53) for the info
            // paper at 49; onAhClick ignores clicks there.
            if (slot >= 45)
                break;
            inv.setItem(slot, buildListingItem(listing));
            slotMap.put(slot, listing);
            slot++;
        }

        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName(ChatColor.GREEN + "Auction House");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Use /ah sell <price>");
            lore.add(ChatColor.GRAY + "Click item to buy");
            infoMeta.setLore(lore);
            info.setItemMeta(infoMeta);
        }
        inv.setItem(49, info);

        player.openInventory(inv);
    }

    public boolean listHeldItem(Player player, double price) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() == Material.AIR || hand.getAmount() <= 0) {
            player.sendMessage(ChatColor.RED + "Hold an item in your main hand first.");
            return false;
        }

        // The clone is taken before the hand is cleared, so the listing keeps the whole stack
        // while the player's main-hand slot is emptied.
        ItemStack listed = hand.clone();
        player.getInventory().setItemInMainHand(null);

        // nextId++ uses the current value and then advances it: with nextId at 5 this listing gets
        // 5 and the next one gets 6, and the save below writes the new value.
        AuctionListing listing = new AuctionListing(nextId++, player.getUniqueId(), listed, price);
        listings.add(listing);
        save();

        player.sendMessage(ChatColor.GREEN + "Listed " + listed.getAmount() + "x " +
                formatName(listed.getType().name()) + " for " + ChatColor.GOLD +
                economyManager.formatBalance(price));
        return true;
    }

    @EventHandler
    public void onAhClick(InventoryClickEvent event) {
        if (!AH_TITLE.equals(event.getView().getTitle()))
            return;
        // Every click in the auction view is cancelled, including clicks in the player's own
        // inventory rows, so no item can be taken out of the GUI or placed into it.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player buyer))
            return;
        int slot = event.getRawSlot();
        // Raw slots 45 to 53 are the bottom row and slots 54 and up are the player's own
        // inventory, and neither holds a listing.
        if (slot < 0 || slot >= 45)
            return;

        // The lookup uses the slot map from this buyer's last openAh call.
        AuctionListing listing = slotMaps.getOrDefault(buyer.getUniqueId(), Map.of()).get(slot);
        if (listing == null)
            return;

        // The listing may have been sold or removed since this view was opened.
        if (!listings.contains(listing)) {
            buyer.sendMessage(ChatColor.RED + "That listing is no longer available.");
            // Reopening rebuilds this buyer's slot map from the current listings so that the next
            // click resolves against fresh slots.
            openAh(buyer);
            return;
        }

        if (listing.seller.equals(buyer.getUniqueId())) {
            buyer.sendMessage(ChatColor.RED + "You cannot buy your own listing.");
            return;
        }

        // A failed withdrawal ends the purchase before the seller is paid, the item is given or
        // the listing is removed.
        if (!economyManager.withdraw(buyer.getUniqueId(), listing.price)) {
            buyer.sendMessage(ChatColor.RED + "Not enough money.");
            return;
        }

        economyManager.deposit(listing.seller, listing.price);

        // addItem returns the items that did not fit; they are dropped at the buyer's feet.
        for (ItemStack leftover : buyer.getInventory().addItem(listing.item.clone()).values()) {
            buyer.getWorld().dropItemNaturally(buyer.getLocation(), leftover);
        }

        // The sale notice reaches the seller only while they are online, and nothing is kept for a
        // later login.
        OfflinePlayer seller = Bukkit.getOfflinePlayer(listing.seller);
        if (seller.isOnline() && seller.getPlayer() != null) {
            seller.getPlayer().sendMessage(ChatColor.GREEN + "Your AH listing sold for " +
                    ChatColor.GOLD + economyManager.formatBalance(listing.price));
        }

        // The listing leaves the list and the file only after payment and delivery, so until then
        // other viewers can still find it.
        listings.remove(listing);
        save();

        buyer.sendMessage(ChatColor.GREEN + "Purchased listing for " + ChatColor.GOLD +
                economyManager.formatBalance(listing.price));
        openAh(buyer);
    }

    private ItemStack buildListingItem(AuctionListing listing) {
        // Works on a clone so the seller and price lines added to the lore never reach the stored
        // item or the stack a buyer receives.
        ItemStack item = listing.item.clone();
        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return item;

        OfflinePlayer seller = Bukkit.getOfflinePlayer(listing.seller);
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        // Covers a lore getter that returns null even though hasLore was true, so the adds below
        // always have a list.
        if (lore == null)
            lore = new ArrayList<>();

        lore.add("");
        lore.add(ChatColor.GRAY + "Seller: " + ChatColor.WHITE +
                (seller.getName() != null ? seller.getName() : "Unknown"));
        lore.add(ChatColor.GRAY + "Price: " + ChatColor.GOLD + economyManager.formatBalance(listing.price));

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private void load() {
        nextId = dataConfig.getInt("next-id", 1);
        listings.clear();

        ConfigurationSection sec = dataConfig.getConfigurationSection("listings");
        if (sec == null)
            return;

        for (String key : sec.getKeys(false)) {
            String base = "listings." + key;
            String sellerString = dataConfig.getString(base + ".seller");
            ItemStack item = dataConfig.getItemStack(base + ".item");
            double price = dataConfig.getDouble(base + ".price");
            int id = dataConfig.getInt(base + ".id");

            // Entries that lack a seller or item, hold air, or have a price of zero or below are
            // skipped without a message, and so are sellers whose text is not a valid UUID below.
            if (sellerString == null || item == null || item.getType() == Material.AIR || price <= 0.0)
                continue;

            try {
                UUID seller = UUID.fromString(sellerString);
                listings.add(new AuctionListing(id, seller, item, price));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void save() {
        dataConfig.set("next-id", nextId);
        // Clearing the section first drops entries for listings that have since sold. The
        // remaining listings are then written under index keys 0, 1, 2 and so on, and each keeps
        // its own id field.
        dataConfig.set("listings", null);

        for (int i = 0; i < listings.size(); i++) {
            AuctionListing listing = listings.get(i);
            String base = "listings." + i;
            dataConfig.set(base + ".id", listing.id);
            dataConfig.set(base + ".seller", listing.seller.toString());
            dataConfig.set(base + ".price", listing.price);
            dataConfig.set(base + ".item", listing.item);
        }

        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save ah-data.yml");
        }
    }

    private String formatName(String materialName) {
        // Converts an enum-style material name to title case word by word, so DIAMOND_SWORD
        // becomes Diamond Sword.
        String[] words = materialName.split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * No equals is defined, so contains and remove in onAhClick match this exact object rather
     * than its id.
     */
    private static class AuctionListing {
        private final int id;
        private final UUID seller;
        private final ItemStack item;
        private final double price;

        private AuctionListing(int id, UUID seller, ItemStack item, double price) {
            this.id = id;
            this.seller = seller;
            this.item = item;
            this.price = price;
        }
    }
}
