/*
 * Lets players sell items by putting them in a 54-slot chest and closing it. On close every slot
 * is emptied: stacks whose material has a positive shop price and is allowed in the shop pay 20%
 * of that price per item into the player's balance, and all others are handed back to the player's
 * inventory or dropped at their feet when it is full. The inventory is recognised only by its
 * title, and prices come from ShopManager.
 */
package com.jaltetia.manager;

import com.jaltetia.EconomyPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class SellGui implements Listener {
    private final EconomyManager economyManager;
    private final ShopManager shopManager;
    /**
     * The title is what the close handler uses to tell this chest apart from others.
     */
    static final String GUI_TITLE = ChatColor.GOLD + "" + ChatColor.BOLD + "Sell Chest";
    private static final int GUI_SIZE = 54;

    public SellGui(EconomyPlugin plugin, EconomyManager economyManager, ShopManager shopManager) {
        this.economyManager = economyManager;
        this.shopManager = shopManager;
    }

    public void openGui(Player player) {
        Inventory inv = Bukkit.createInventory(null, GUI_SIZE, GUI_TITLE);
        player.openInventory(inv);
        player.sendMessage(ChatColor.GRAY + "Place items in the chest and close it to sell.");
    }

    private double getSellPrice(Material material) {
        double shopPrice = shopManager.getShopPrice(material);
        if (shopPrice > 0 && shopManager.isAllowedInShop(material)) {
            // Example: a shop price of 50 pays 10 per item, so a stack of 64 pays 640.
            return shopPrice * 0.2; // 20% of shop price
        }
        // Materials the shop does not list, or without a positive shop price, are unsellable.
        return 0;
    }

    private void sellContents(Player player, Inventory inv) {
        double totalValue = 0;
        int soldCount = 0;
        List<ItemStack> unsellable = new ArrayList<>();

        // Every slot is walked, including those past the first empty one.
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;
            
            double price = getSellPrice(item.getType());
            if (price > 0) {
                totalValue += price * item.getAmount();
                soldCount += item.getAmount();
            } else {
                // Cloned before the slot is cleared so the returned copy keeps its contents.
                unsellable.add(item.clone());
            }
            // Cleared in both branches, so nothing stays in the chest after closing.
            inv.setItem(i, null);
        }

        if (totalValue > 0) {
            economyManager.deposit(player.getUniqueId(), totalValue);
            player.sendMessage(ChatColor.GREEN + "Sold " + ChatColor.WHITE + soldCount + " items for " + ChatColor.GOLD + economyManager.formatBalance(totalValue));
        }

        if (!unsellable.isEmpty()) {
             for (ItemStack item : unsellable) {
                 // addItem returns whatever did not fit; those leftovers are dropped at the
                 // player's location.
                 HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
                 if (!leftovers.isEmpty()) {
                     for (ItemStack leftover : leftovers.values()) {
                         player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                     }
                 }
             }
             // The count is of stacks, not items.
             player.sendMessage(ChatColor.YELLOW + "Returned " + unsellable.size() + " unsellable item stack(s).");
        }

        // Only when nothing was sold and nothing returned, so the chest was empty.
        if (totalValue <= 0 && unsellable.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No items were in the sell chest.");
        }
        
        // The balance line is sent every time, even for an empty chest.
        player.sendMessage(ChatColor.GRAY + "New balance: " + ChatColor.GOLD + economyManager.formatBalance(economyManager.getBalance(player.getUniqueId())));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!GUI_TITLE.equals(event.getView().getTitle())) return;
        // getInventory gives the chest itself, not the player's own inventory.
        sellContents(player, event.getInventory());
    }
}
