/*
 * Lets an op set the price of a crate's key. The price is parsed and must be finite and above zero
 * before CrateManager.setKeyPrice is called, and a false result from it is reported as a missing
 * crate.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.CrateManager;

import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class SetKeyPriceCommand implements CommandExecutor {
    private final CrateManager crateManager;

    public SetKeyPriceCommand(CrateManager crateManager) {
        this.crateManager = crateManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Touches no inventory, so the console may run it as well.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        // Arguments after the price are ignored.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /setkeyprice <crate> <price>");
            return true;
        }

        double price;
        try {
            price = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Price must be a number.");
            return true;
        }
        // Written as !(price > 0) so NaN fails along with zero and negatives.
        if (!(price > 0) || Double.isInfinite(price)) {
            sender.sendMessage(ChatColor.RED + "Price must be positive.");
            return true;
        }

        // The price is validated before this call, so a bad price is reported even for a crate
        // that does not exist.
        if (!crateManager.setKeyPrice(args[0], price)) {
            sender.sendMessage(ChatColor.RED + "Crate '" + args[0] + "' does not exist.");
            return true;
        }
        // Formatted with Locale.US and "$%,.2f", so 1234.5 shows as $1,234.50 whatever the server
        // locale.
        sender.sendMessage(ChatColor.GREEN + "Key price of " + ChatColor.GOLD + args[0].toLowerCase() + ChatColor.GREEN
                + " set to " + ChatColor.GOLD + String.format(Locale.US, "$%,.2f", price) + ChatColor.GREEN + ".");
        return true;
    }
}
