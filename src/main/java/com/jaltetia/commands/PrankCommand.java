/*
 * Lets an op play one of three named effects on an online player: a sound only they hear, an
 * upward push, or a fake chat line. The command checks op, argument count and an exact online
 * name, then picks the effect with a switch over the lowercased prank name. Tab completion offers
 * online names for the first argument and prank names for the second.
 */
package com.jaltetia.commands;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * /prank <player> <prank>: harmless staff pranks. None of them damages, removes items or changes
 * any stored state.
 */
public class PrankCommand implements CommandExecutor, TabCompleter {

    /**
     * Used only for tab completion; the switch below spells out the same names itself, so a new
     * prank must be added in both places.
     */
    private static final List<String> PRANKS = List.of("scare", "launch", "message");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console counts as op, so it may run pranks too.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /prank <player> <scare|launch|message>");
            return true;
        }
        // An exact name, so a prefix never selects some other player.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        // Locale.ROOT keeps the lowercasing the same whatever the server locale, where a Turkish
        // locale, for one, maps "I" differently.
        String prank = args[1].toLowerCase(Locale.ROOT);
        switch (prank) {
            // Played only to the target, at their position, so no one else hears it.
            case "scare" -> target.playSound(target.getLocation(), Sound.ENTITY_GHAST_SCREAM, 1.0f, 1.0f);
            // A straight upward push; the player lands where they started.
            case "launch" -> target.setVelocity(new Vector(0, 1.5, 0));
            // Looks like a join line but is sent only to the target.
            case "message" -> target.sendMessage(ChatColor.YELLOW + "Herobrine joined the game");
            // Returning here keeps the success message below from being sent for an unknown prank.
            default -> {
                sender.sendMessage(ChatColor.RED + "Unknown prank. Use scare, launch or message.");
                return true;
            }
        }
        sender.sendMessage(ChatColor.GREEN + "Pranked " + ChatColor.YELLOW + target.getName()
                + ChatColor.GREEN + " with " + ChatColor.YELLOW + prank + ChatColor.GREEN + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        Stream<String> options;
        if (args.length == 1) {
            options = Bukkit.getOnlinePlayers().stream().map(Player::getName);
        } else if (args.length == 2) {
            options = PRANKS.stream();
        } else {
            return List.of();
        }
        // The last typed argument is the one being completed; it and each option are lowercased
        // with Locale.ROOT before the prefix match.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.filter(o -> o.toLowerCase(Locale.ROOT).startsWith(prefix)).collect(Collectors.toList());
    }
}
