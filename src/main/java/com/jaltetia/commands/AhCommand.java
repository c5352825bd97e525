package com.jaltetia.commands;

import com.jaltetia.manager.AuctionHouseManager;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /ah opens the auction house; /ah sell <price> lists the held item. AuctionHouseManager reports
 * an empty hand and the listing itself, so only the price is checked here.
 */
public class AhCommand implements CommandExecutor, TabCompleter {

    private final AuctionHouseManager auctionHouseManager;

    public AhCommand(AuctionHouseManager auctionHouseManager) {
        this.auctionHouseManager = auctionHouseManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (args.length == 0) {
            auctionHouseManager.openAh(player);
            return true;
        }
        if (!args[0].equalsIgnoreCase("sell") || args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /ah or /ah sell <price>");
            return true;
        }

        double price;
        try {
            price = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Price must be a positive number.");
            return true;
        }
        // Written as !(price > 0) so NaN is refused too.
        if (!(price > 0) || Double.isInfinite(price)) {
            player.sendMessage(ChatColor.RED + "Price must be a positive number.");
            return true;
        }
        auctionHouseManager.listHeldItem(player, price);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1 && "sell".startsWith(args[0].toLowerCase())) {
            return List.of("sell");
        }
        return List.of();
    }
}
