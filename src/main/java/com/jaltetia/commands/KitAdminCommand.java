package com.jaltetia.commands;

import com.jaltetia.manager.KitManager;
import com.jaltetia.manager.KitManager.KitData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class KitAdminCommand implements CommandExecutor, TabCompleter, Listener {

    /**
     * The edit chest is recognised by this prefix and the kit name is read back from the rest of
     * the title, so the title must stay exactly as built here.
     */
    private static final String EDIT_PREFIX = ChatColor.DARK_RED + "Edit kit: ";

    /** Used when /kitadmin create gets no cooldown; the same one-day value KitManager falls back to. */
    private static final long DEFAULT_COOLDOWN = 86400L;

    private final KitManager kitManager;

    public KitAdminCommand(KitManager kitManager) {
        this.kitManager = kitManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /kitadmin <create|delete|edit> <name> [rank] [cooldownSeconds]");
            return true;
        }
        String name = args[1].toLowerCase();
        switch (args[0].toLowerCase()) {
            case "create" -> {
                if (kitManager.kitExists(name)) {
                    sender.sendMessage(ChatColor.RED + "Kit '" + name + "' already exists.");
                    return true;
                }
                String rank = args.length > 2 ? args[2] : "all";
                long cooldown = DEFAULT_COOLDOWN;
                if (args.length > 3) {
                    try {
                        cooldown = Long.parseLong(args[3]);
                    } catch (NumberFormatException e) {
                        cooldown = -1;
                    }
                    if (cooldown < 0) {
                        sender.sendMessage(ChatColor.RED + "The cooldown must be a whole number of seconds, 0 or more.");
                        return true;
                    }
                }
                kitManager.createKit(name, rank, cooldown);
                sender.sendMessage(ChatColor.GREEN + "Kit " + ChatColor.YELLOW + name + ChatColor.GREEN + " created (rank "
                        + rank + ", cooldown " + cooldown + "s). Add items with /kitadmin edit " + name + ".");
            }
            case "delete" -> {
                if (!kitManager.deleteKit(name)) {
                    sender.sendMessage(ChatColor.RED + "Kit '" + name + "' not found.");
                    return true;
                }
                sender.sendMessage(ChatColor.GREEN + "Kit " + ChatColor.YELLOW + name + ChatColor.GREEN + " deleted.");
            }
            case "edit" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("Only players can use this command.");
                    return true;
                }
                KitData kit = kitManager.getKit(name);
                if (kit == null) {
                    player.sendMessage(ChatColor.RED + "Kit '" + name + "' not found.");
                    return true;
                }
                Inventory inv = Bukkit.createInventory(null, 54, EDIT_PREFIX + kit.name());
                for (int i = 0; i < Math.min(kit.items().size(), 54); i++) {
                    inv.setItem(i, kit.items().get(i).clone());
                }
                player.openInventory(inv);
            }
            default -> sender.sendMessage(ChatColor.RED + "Usage: /kitadmin <create|delete|edit> <name> [rank] [cooldownSeconds]");
        }
        return true;
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        String title = event.getView().getTitle();
        if (!title.startsWith(EDIT_PREFIX) || !(event.getPlayer() instanceof Player player)) return;
        String name = title.substring(EDIT_PREFIX.length());
        // The kit may have been deleted while the chest was open; saving would recreate it.
        if (!kitManager.kitExists(name)) {
            player.sendMessage(ChatColor.RED + "Kit '" + name + "' no longer exists; nothing was saved.");
            return;
        }
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : event.getView().getTopInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR) items.add(item.clone());
        }
        kitManager.setKitItems(name, items);
        player.sendMessage(ChatColor.GREEN + "Saved " + items.size() + " item stack(s) to kit " + ChatColor.YELLOW + name
                + ChatColor.GREEN + ".");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options;
        if (args.length == 1) {
            options = List.of("create", "delete", "edit");
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("edit"))) {
            options = kitManager.getAllKits().stream().map(KitData::name).toList();
        } else {
            return List.of();
        }
        String prefix = args[args.length - 1].toLowerCase();
        return options.stream().filter(s -> s.startsWith(prefix)).toList();
    }
}
