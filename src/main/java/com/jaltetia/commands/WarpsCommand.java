/*
 * Provides an operator-only chest GUI for reviewing and editing the warps held by WarpManager.
 * /warps opens a main inventory listing up to 54 warps as shulker boxes. Clicking one opens a
 * 27-slot detail inventory with three buttons: move the destination to the player, go back to the
 * list, or delete the warp. Inventories are recognised by their titles. viewingDetail remembers
 * which warp each player's detail view refers to, because clicks there carry no warp name.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.WarpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WarpsCommand implements CommandExecutor, Listener {

    /**
     * Click dispatch compares view titles against these exact strings, so editing them changes
     * which inventories count as editor screens.
     */
    private static final String MAIN_TITLE   = ChatColor.DARK_PURPLE + "Warp Editor";
    /**
     * Detail titles append the warp name to this prefix, and only the prefix is matched.
     */
    private static final String DETAIL_PREFIX = ChatColor.DARK_PURPLE + "Warp: ";

    private final WarpManager warpManager;

    /** Tracks which warp a player is currently viewing in the detail GUI. */
    private final Map<UUID, String> viewingDetail = new ConcurrentHashMap<>();

    public WarpsCommand(WarpManager warpManager) {
        this.warpManager = warpManager;
    }

    // -----------------------------------------------------------------------
    // Command handler
    // -----------------------------------------------------------------------

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // Only operators may open the editor; no permission node is checked.
        if (!player.isOp()) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        openMainGui(player);
        return true;
    }

    // -----------------------------------------------------------------------
    // Main GUI
    // -----------------------------------------------------------------------

    private void openMainGui(Player player) {
        // Copied into a new list so sorting, which ignores case, never touches the manager's
        // collection.
        List<String> names = new ArrayList<>(warpManager.getWarpNames());
        names.sort(String::compareToIgnoreCase);

        // With no warps, no inventory opens at all; the player gets only a chat notice.
        if (names.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "No warps have been created yet.");
            return;
        }

        // Rounds the count up to whole rows of 9, capped at 54 (six rows). Example: 10 warps give
        // (9/9+1)*9 = 18 slots. 60 warps give 54, and only the first 54 sorted names appear.
        int size = Math.min(54, ((names.size() - 1) / 9 + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, size, MAIN_TITLE);

        // Each slot index equals the warp's position in the sorted list.
        for (int i = 0; i < Math.min(names.size(), size); i++) {
            inv.setItem(i, makeWarpItem(names.get(i)));
        }

        player.openInventory(inv);
    }

    private ItemStack makeWarpItem(String warpName) {
        ItemStack item = new ItemStack(Material.PURPLE_SHULKER_BOX);
        ItemMeta meta = item.getItemMeta();

        // The name is shown in upper case. The click handler strips colour and lowercases it back,
        // so the round trip finds only warps whose stored names are lower case.
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + warpName.toUpperCase());

        List<String> lore = new ArrayList<>();
        // Destination text and gateway count are read once, when the GUI is built, and are not
        // refreshed while it stays open.
        lore.add(ChatColor.GRAY + "Destination: " + ChatColor.WHITE + warpManager.getWarpInfo(warpName));
        lore.add(ChatColor.GRAY + "Gateways: "    + ChatColor.WHITE + warpManager.getGatewayCount(warpName));
        lore.add("");
        lore.add(ChatColor.YELLOW + "Click to manage");

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    // -----------------------------------------------------------------------
    // Detail GUI
    // -----------------------------------------------------------------------

    private void openDetailGui(Player player, String warpName) {
        // Recorded before opening so the click handler knows which warp the buttons act on; the
        // title is never parsed back.
        viewingDetail.put(player.getUniqueId(), warpName);
        // 27 slots make three rows, and the buttons sit in the middle row at 11, 13 and 15.
        Inventory inv = Bukkit.createInventory(null, 27, DETAIL_PREFIX + warpName);

        // Slot 11 – Move destination
        ItemStack moveItem = new ItemStack(Material.LIME_CONCRETE);
        ItemMeta moveMeta = moveItem.getItemMeta();
        moveMeta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Move Destination Here");
        List<String> moveLore = new ArrayList<>();
        moveLore.add(ChatColor.GRAY + "Teleports the warp's destination to your");
        moveLore.add(ChatColor.GRAY + "current location and facing direction.");
        moveMeta.setLore(moveLore);
        moveItem.setItemMeta(moveMeta);
        inv.setItem(11, moveItem);

        // Slot 13 – Back
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(ChatColor.YELLOW + "Back");
        backItem.setItemMeta(backMeta);
        inv.setItem(13, backItem);

        // Slot 15 – Delete warp
        ItemStack deleteItem = new ItemStack(Material.RED_CONCRETE);
        ItemMeta deleteMeta = deleteItem.getItemMeta();
        deleteMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Delete Warp");
        List<String> deleteLore = new ArrayList<>();
        deleteLore.add(ChatColor.GRAY + "Permanently removes this warp and all");
        deleteLore.add(ChatColor.GRAY + "of its gateway blocks.");
        deleteMeta.setLore(deleteLore);
        deleteItem.setItemMeta(deleteMeta);
        inv.setItem(15, deleteItem);

        player.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Inventory click handler
    // -----------------------------------------------------------------------

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();

        // Every click is cancelled while an editor title is showing, including clicks in the
        // player's own inventory, so no items can be taken or moved.
        if (title.equals(MAIN_TITLE)) {
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.AIR) return;
            // Only items with a display name can name a warp, so empty slots and plain items are
            // ignored.
            if (!clicked.hasItemMeta() || !clicked.getItemMeta().hasDisplayName()) return;

            String raw = ChatColor.stripColor(clicked.getItemMeta().getDisplayName()).toLowerCase();
            // If the warp no longer exists in the manager, the click does nothing.
            if (warpManager.hasWarp(raw)) {
                openDetailGui(player, raw);
            }

        } else if (title.startsWith(DETAIL_PREFIX)) {
            event.setCancelled(true);
            String warpName = viewingDetail.get(player.getUniqueId());
            // With no entry, for example after Back or Delete left a detail view open, the click
            // does nothing.
            if (warpName == null) return;

            // Raw slot, so clicks in the player's own inventory don't hit the buttons
            int slot = event.getRawSlot();
            if (slot == 11) {
                // Move destination to player's current location
                boolean ok = warpManager.moveDestination(warpName, player.getLocation());
                if (ok) {
                    player.sendMessage(ChatColor.GREEN + "Warp destination for " + ChatColor.YELLOW + warpName
                            + ChatColor.GREEN + " moved to your location.");
                } else {
                    player.sendMessage(ChatColor.RED + "Failed to update warp destination.");
                }
                openMainGui(player);
            } else if (slot == 13) {
                viewingDetail.remove(player.getUniqueId());
                openMainGui(player);
            } else if (slot == 15) {
                // deleteWarp's result is not checked, so the deletion message is sent regardless.
                // If this was the last warp, openMainGui only posts the no-warps notice. The
                // detail inventory then stays open with its entry already removed, so further
                // clicks in it are ignored.
                warpManager.deleteWarp(warpName);
                viewingDetail.remove(player.getUniqueId());
                player.sendMessage(ChatColor.RED + "Warp " + ChatColor.YELLOW + warpName
                        + ChatColor.RED + " has been deleted.");
                openMainGui(player);
            }
        }
    }
}
