/*
 * Opens a 27-slot chest menu of per-player on/off switches, and flips a switch when its slot is
 * clicked. onCommand builds the inventory and fills it through draw, which asks SettingsManager
 * for each toggle's current state. The click listener recognises the menu by its title, finds the
 * toggle whose slot was clicked, flips it through SettingsManager and redraws the open inventory
 * so the dye follows the new state. The toggles list, built once in the constructor, is the only
 * link between slots and settings.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.SettingsManager;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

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

/**
 * Both the command path and the click path read the same toggles list, so slot numbers stay
 * consistent between drawing and clicking.
 */
public class SettingsCommand implements CommandExecutor, Listener {

    /** The menu is recognised by this title alone, so it must stay unique among inventory titles. */
    private static final String TITLE = ChatColor.DARK_AQUA.toString() + ChatColor.BOLD + "Settings";

    /** One toggle per setting; toggle is a Predicate because SettingsManager returns the new value. */
    private record Toggle(int slot, String label, Predicate<UUID> enabled, Predicate<UUID> toggle) {}

    private final SettingsManager settingsManager;
    /**
     * Unmodifiable, and draw runs through it in this order; each slot must be unique, because a
     * click acts on the first toggle whose slot matches.
     */
    private final List<Toggle> toggles;

    public SettingsCommand(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
        // Every slot here must be below 27, the menu size set in onCommand; slots 12 and 13 stay
        // empty.
        this.toggles = List.of(
            new Toggle(10, "TPA requests", settingsManager::isTpaEnabled, settingsManager::toggleTpa),
            new Toggle(11, "Trade requests", settingsManager::isTradeEnabled, settingsManager::toggleTrade),
            new Toggle(14, "Scoreboard", settingsManager::isScoreboardEnabled, settingsManager::toggleScoreboard),
            new Toggle(15, "Combat warning", settingsManager::isCombatWarnEnabled, settingsManager::toggleCombatWarn),
            new Toggle(16, "Home warm-up", settingsManager::isHomeWarmupEnabled, settingsManager::toggleHomeWarmup)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // A null holder with 27 slots gives a three-row chest; only the title ties it to
        // onInventoryClick.
        Inventory inv = Bukkit.createInventory(null, 27, TITLE);
        // The menu is filled before it is opened, so the player never sees it empty.
        draw(inv, player.getUniqueId());
        player.openInventory(inv);
        return true;
    }

    /**
     * Overwrites only the toggle slots, so the same method fills a new menu and refreshes an open
     * one.
     */
    private void draw(Inventory inv, UUID uuid) {
        for (Toggle toggle : toggles) {
            boolean on = toggle.enabled().test(uuid);
            ItemStack item = new ItemStack(on ? Material.LIME_DYE : Material.GRAY_DYE);
            ItemMeta meta = item.getItemMeta();
            // Without meta the plain dye is still placed, just with no name or lore.
            if (meta != null) {
                meta.setDisplayName(ChatColor.YELLOW + toggle.label() + ": "
                        + (on ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                meta.setLore(List.of(ChatColor.GRAY + "Click to toggle"));
                item.setItemMeta(meta);
            }
            inv.setItem(toggle.slot(), item);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!TITLE.equals(event.getView().getTitle())) return;
        // Cancelled first, so nothing can be taken from or put into the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Raw slots below the top size are the menu; higher ones are the player's own inventory.
        int slot = event.getRawSlot();
        // For example, with a 27-slot top, raw slot 30 is in the player's own inventory and is
        // ignored, as is -999 for a click outside the window.
        if (slot < 0 || slot >= event.getView().getTopInventory().getSize()) return;
        for (Toggle toggle : toggles) {
            if (toggle.slot() == slot) {
                // The returned new value is not used; draw reads the state again instead.
                toggle.toggle().test(player.getUniqueId());
                // Redrawing the open top inventory updates the menu in place without reopening it.
                draw(event.getView().getTopInventory(), player.getUniqueId());
                return;
            }
        }
    }
}
