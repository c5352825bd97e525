/*
 * Moves money from the sending player to another online player. After checking the name,
 * self-payment and amount, it withdraws from the sender through EconomyManager and deposits to the
 * target only when that withdrawal succeeded, then tells both sides the formatted amount. Tab
 * completion offers online names other than the sender's.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.EconomyManager;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PayCommand implements CommandExecutor, TabCompleter {
    private final EconomyManager economyManager;

    public PayCommand(EconomyManager economyManager) {
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // Arguments after the amount are ignored.
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /pay <player> <amount>");
            return true;
        }

        // Exact names only, so a payment never lands on a different player whose name merely
        // starts with what was typed. Online only, because both sides are told.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
            return true;
        }
        // Compared by UUID, so the check holds whatever case the name was typed in.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You cannot pay yourself.");
            return true;
        }

        double amount;
        try {
            // parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so the range
            // check below is still needed.
            amount = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Amount must be a number.");
            return true;
        }
        // Written as !(amount > 0) so NaN fails along with zero and negatives; "0" and "-5" are
        // refused, "2.5" passes.
        if (!(amount > 0) || Double.isInfinite(amount)) {
            player.sendMessage(ChatColor.RED + "Amount must be positive.");
            return true;
        }
        // A false result from withdraw is reported as too little money and nothing is deposited;
        // the balance shown is read after that failed attempt.
        if (!economyManager.withdraw(player.getUniqueId(), amount)) {
            player.sendMessage(ChatColor.RED + "You do not have enough money. Balance: "
                    + economyManager.formatBalance(economyManager.getBalance(player.getUniqueId())));
            return true;
        }

        // The deposit comes only after a successful withdrawal, so money is taken before it is
        // given.
        economyManager.deposit(target.getUniqueId(), amount);
        player.sendMessage(ChatColor.GREEN + "You paid " + target.getName() + " " + ChatColor.GOLD + economyManager.formatBalance(amount));
        target.sendMessage(ChatColor.GREEN + player.getName() + " paid you " + ChatColor.GOLD + economyManager.formatBalance(amount));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        String prefix = args[0].toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix) && !n.equals(sender.getName()))
                .collect(Collectors.toList());
    }
}
