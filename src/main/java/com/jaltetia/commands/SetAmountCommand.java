package com.jaltetia.commands;

import com.jaltetia.manager.ShopManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Sets a shop price. Console may use it too: it is op, and the price lands in config.yml either
 * way.
 */
public class SetAmountCommand implements CommandExecutor, TabCompleter {

    /**
     * Holds the shop's material list and price storage.
     */
    private final ShopManager shopManager;

    public SetAmountCommand(ShopManager shopManager) {
        this.shopManager = shopManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /setamount <material> <price>");
            return true;
        }

        // matchMaterial accepts the name in any case and returns null for an unknown name.
        Material material = Material.matchMaterial(args[0]);
        // setCustomPrice silently ignores materials the shop does not list, so refuse them here
        // rather than report a price that was never stored.
        if (material == null || !shopManager.isAllowedInShop(material)) {
            sender.sendMessage(ChatColor.RED + "That material is not sold in the shop.");
            return true;
        }

        double price;
        try {
            price = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Price must be a positive number.");
            return true;
        }
        // Written as !(price > 0) so NaN is refused too.
        if (!(price > 0) || Double.isInfinite(price)) {
            sender.sendMessage(ChatColor.RED + "Price must be a positive number.");
            return true;
        }

        // Reached only with a listed material and a finite price above zero.
        shopManager.setCustomPrice(material, price);
        sender.sendMessage(ChatColor.GREEN + "Shop price of " + ChatColor.YELLOW + material.name()
                + ChatColor.GREEN + " set to " + ChatColor.GOLD + price + ChatColor.GREEN + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        // Material names, as the shop lists them; the typed prefix is matched in any case.
        String prefix = args[0].toUpperCase(Locale.ROOT);
        return Arrays.stream(Material.values())
                .filter(shopManager::isAllowedInShop)
                .map(Material::name)
                .filter(n -> n.startsWith(prefix))
                .collect(Collectors.toList());
    }
}
