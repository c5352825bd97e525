package com.jaltetia.commands;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /gamode <mode> [player]: sets the sender's game mode, or another player's (op). Which ranks may
 * use the first form is decided by RankPermissionManager before this runs.
 */
public class GamodeCommand implements CommandExecutor, TabCompleter {

    private static final List<String> MODES = List.of("survival", "creative", "adventure", "spectator");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "Usage: /gamode <survival|creative|adventure|spectator> [player]");
            return true;
        }

        // Only the four full names are accepted; checking the list first keeps valueOf from
        // throwing on anything else.
        String modeName = args[0].toLowerCase(Locale.ROOT);
        if (!MODES.contains(modeName)) {
            sender.sendMessage(ChatColor.RED + "Unknown game mode. Use survival, creative, adventure or spectator.");
            return true;
        }
        GameMode mode = GameMode.valueOf(modeName.toUpperCase(Locale.ROOT));

        Player target;
        if (args.length >= 2) {
            if (!sender.isOp()) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        target.setGameMode(mode);
        target.sendMessage(ChatColor.GREEN + "Your game mode is now " + ChatColor.YELLOW + modeName + ChatColor.GREEN + ".");
        if (target != sender) {
            sender.sendMessage(ChatColor.GREEN + "Set " + ChatColor.YELLOW + target.getName()
                    + ChatColor.GREEN + "'s game mode to " + ChatColor.YELLOW + modeName + ChatColor.GREEN + ".");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        Stream<String> options;
        if (args.length == 1) {
            options = MODES.stream();
        } else if (args.length == 2) {
            options = Bukkit.getOnlinePlayers().stream().map(Player::getName);
        } else {
            return List.of();
        }
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.filter(o -> o.toLowerCase(Locale.ROOT).startsWith(prefix)).collect(Collectors.toList());
    }
}
