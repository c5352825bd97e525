/*
 * Lets an op set any known player's balance to an exact amount. The target must be online or have
 * played before, and the amount must be a finite number of zero or more. The new balance is
 * written through EconomyManager.setBalance, the sender gets a confirmation, and an online target
 * other than the sender is told too.
 */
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

public class SetBalCommand implements CommandExecutor, TabCompleter {
    private final EconomyManager economyManager;

    public SetBalCommand(EconomyManager economyManager) {
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console is op, so it may set balances too.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /setbal <player> <amount>");
            return true;
        }

        // The exact online lookup comes first; only when it fails is the name resolved as an
        // offline player, which always returns an object.
        Player online = Bukkit.getPlayerExact(args[0]);
        OfflinePlayer target = online != null ? online : Bukkit.getOfflinePlayer(args[0]);
        // Refusing unknown names keeps a typo from opening an account for a player who never came.
        if (online == null && !target.hasPlayedBefore()) {
            sender.sendMessage(ChatColor.RED + "Player '" + args[0] + "' not found.");
            return true;
        }

        double amount;
        try {
            // parseDouble accepts "NaN" and "Infinity", which the check below then refuses.
            amount = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Amount must be a number.");
            return true;
        }
        // Zero is allowed so a balance can be cleared; NaN and infinity would poison later sums.
        if (amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
            sender.sendMessage(ChatColor.RED + "Amount cannot be negative.");
            return true;
        }

        economyManager.setBalance(target.getUniqueId(), amount);
        // getName may be null for an offline player the server has no name for, so the typed name
        // is shown instead.
        String name = target.getName() != null ? target.getName() : args[0];
        sender.sendMessage(ChatColor.GREEN + "Set " + name + "'s balance to " + ChatColor.GOLD + economyManager.formatBalance(amount));
        // Reference comparison, so an op setting their own balance gets one message, not two.
        if (online != null && online != sender) {
            online.sendMessage(ChatColor.GREEN + "Your balance was set to " + ChatColor.GOLD + economyManager.formatBalance(amount));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-ops get no suggestions, as the command refuses them; only online names are offered,
        // even though known offline players are accepted.
        if (!sender.isOp() || args.length != 1) return List.of();
        String prefix = args[0].toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
    }
}
