/*
 * Lets an op player save the contents of their own inventory as the reward list of a named crate.
 * After checking the name it gathers every non-empty stack, notes whether the crate already
 * existed, and passes the list to CrateManager.setCrate, which creates or overwrites it. A newly
 * created crate gets a reminder that its key price is still unset.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.CrateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SetCrateCommand implements CommandExecutor, TabCompleter {
    private final CrateManager crateManager;

    public SetCrateCommand(CrateManager crateManager) {
        this.crateManager = crateManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The rewards come from the sender's inventory, so the console cannot use this.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (!player.isOp()) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        // The name becomes a key path in crates.yml, where a dot would split it into two levels.
        if (args.length < 1 || !args[0].matches("[A-Za-z0-9_-]+")) {
            player.sendMessage(ChatColor.RED + "Usage: /setcrate <name> (letters, digits, _ and - only)");
            return true;
        }

        List<ItemStack> rewards = new ArrayList<>();
        // Empty slots may come back as null or as AIR; both are skipped.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR) rewards.add(item);
        }
        if (rewards.isEmpty()) {
            player.sendMessage(ChatColor.RED + "Put the rewards in your inventory first.");
            return true;
        }

        // Existence is read before setCrate so the message can say replaced or created.
        boolean replaced = crateManager.crateExists(args[0]);
        crateManager.setCrate(args[0], rewards);
        // The crate name is shown in lower case.
        player.sendMessage(ChatColor.GREEN + "Crate " + ChatColor.GOLD + args[0].toLowerCase() + ChatColor.GREEN
                + (replaced ? " replaced" : " created") + " with " + rewards.size() + " reward(s).");
        if (!replaced) {
            player.sendMessage(ChatColor.YELLOW + "Its key is free until you set a price with /setkeyprice.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests existing crate names that start with the lowercased prefix, which helps when
        // replacing one.
        if (!sender.isOp() || args.length != 1) return List.of();
        String prefix = args[0].toLowerCase();
        return crateManager.getCrateNames().stream()
                .filter(n -> n.startsWith(prefix))
                .collect(Collectors.toList());
    }
}
