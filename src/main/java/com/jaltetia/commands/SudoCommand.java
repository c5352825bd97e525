package com.jaltetia.commands;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /sudo <player> <text>: the player says the text, or runs it as a command when it starts with
 * "/". Commands run with the target's own permissions, not the sender's.
 */
public class SudoCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The check is isOp, not a permission, so only operators pass, whatever their rank.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /sudo <player> <text>");
            return true;
        }
        // The full name must be given; a partial name finds no one, and tab completion fills it
        // in.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        // Every argument after the name is joined with single spaces, so "/sudo Steve /spawn now"
        // gives "/spawn now".
        String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        if (text.startsWith("/")) {
            // chat sends the line, slash included, as a typed command, so the target's rank
            // checks in PlayerCommandPreprocessEvent apply.
            target.chat(text);
            sender.sendMessage(ChatColor.GREEN + "Made " + ChatColor.YELLOW + target.getName()
                    + ChatColor.GREEN + " run " + ChatColor.WHITE + text);
        } else {
            // Without a leading slash, the text is sent as a chat message the target typed.
            target.chat(text);
            sender.sendMessage(ChatColor.GREEN + "Made " + ChatColor.YELLOW + target.getName()
                    + ChatColor.GREEN + " say " + ChatColor.WHITE + text);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the player name is completed; the text gets no suggestions.
        if (args.length != 1) return List.of();
        String prefix = args[0].toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
    }
}
