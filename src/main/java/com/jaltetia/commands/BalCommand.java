package com.jaltetia.commands;

import com.jaltetia.manager.EconomyManager;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BalCommand implements CommandExecutor, TabCompleter {
    private final EconomyManager economyManager;

    public BalCommand(EconomyManager economyManager) {
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // Only a player has a balance of their own; the console must name someone.
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            player.sendMessage(ChatColor.GREEN + "Balance: " + ChatColor.GOLD
                    + economyManager.formatBalance(economyManager.getBalance(player.getUniqueId())));
            return true;
        }

        Player online = Bukkit.getPlayerExact(args[0]);
        OfflinePlayer target = online != null ? online : Bukkit.getOfflinePlayer(args[0]);
        // getOfflinePlayer(String) returns an object even for unknown names, so only an online or
        // known player counts.
        if (online == null && !target.hasPlayedBefore()) {
            sender.sendMessage(ChatColor.RED + "Player '" + args[0] + "' not found.");
            return true;
        }
        String name = target.getName() != null ? target.getName() : args[0];
        sender.sendMessage(ChatColor.GREEN + name + "'s balance: " + ChatColor.GOLD
                + economyManager.formatBalance(economyManager.getBalance(target.getUniqueId())));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        String prefix = args[0].toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
    }
}
