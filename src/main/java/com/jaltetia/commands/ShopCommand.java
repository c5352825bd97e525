/*
 * Gives players a command that opens ShopManager's category menu, and sends every other sender a
 * refusal. It returns true on both paths, so Bukkit never prints the command's usage text.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.ShopManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the shop's category menu; buying is handled by ShopManager's click listener.
 */
public class ShopCommand implements CommandExecutor {

    private final ShopManager shopManager;

    public ShopCommand(ShopManager shopManager) {
        this.shopManager = shopManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        shopManager.openCategoryMenu(player);
        return true;
    }
}
