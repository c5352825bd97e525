package com.jaltetia.commands;

import com.jaltetia.manager.WarpManager;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class DelWarpCommand implements CommandExecutor, TabCompleter {

    private final WarpManager warpManager;

    public DelWarpCommand(WarpManager warpManager) {
        this.warpManager = warpManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Needs no location, so the console (which counts as op) may use it too.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /delwarp <name>");
            return true;
        }
        String name = args[0].toLowerCase();
        if (!warpManager.deleteWarp(name)) {
            sender.sendMessage(ChatColor.RED + "Warp '" + name + "' not found.");
            return true;
        }
        sender.sendMessage(ChatColor.GREEN + "Warp " + ChatColor.YELLOW + name + ChatColor.GREEN + " deleted.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        return warpManager.getWarpNames().stream()
                .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                .sorted()
                .toList();
    }
}
