package com.jaltetia.commands;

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
 * /tp <player> moves the sender to the player; /tp <player> <target> moves one player to the
 * other. Which ranks may use the first form is decided by RankPermissionManager before this
 * runs; the second form moves another player and needs op.
 */
public class TpCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || args.length > 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /tp <player> [target]");
            return true;
        }

        // The console cannot use the one-name form, because there is no sender to move.
        if (args.length == 1) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }
            // teleport(Entity) sends the player to the target's current location, including its
            // world.
            player.teleport(target);
            player.sendMessage(ChatColor.GREEN + "Teleported to " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
            return true;
        }

        // Op is checked after the argument count, so a non-op with the wrong count sees the usage
        // line rather than a refusal.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        // The two-name form works from the console too, since neither side is the sender.
        Player mover = Bukkit.getPlayerExact(args[0]);
        Player target = Bukkit.getPlayerExact(args[1]);
        // Either name not found gives the same message, without saying which one.
        if (mover == null || target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        mover.teleport(target);
        mover.sendMessage(ChatColor.GREEN + "You were teleported to " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
        sender.sendMessage(ChatColor.GREEN + "Teleported " + ChatColor.YELLOW + mover.getName()
                + ChatColor.GREEN + " to " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completes whichever name is being typed: the mover for the first argument, the target
        // for the second.
        if (args.length < 1 || args.length > 2) return List.of();
        String prefix = args[args.length - 1].toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
    }
}
