/*
 * Lets an op either assign a rank to a player or open the permission menu for a rank. The second
 * argument goes through RankManager.matchRank first for both forms; then a first argument of
 * "perms" sends an op player to RankPermissionManager's menu for that rank, and any other value is
 * taken as a player name, online or known offline. Tab completion suggests "perms" and online
 * names, then rank names.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.RankManager;
import com.jaltetia.manager.RankPermissionManager;

import java.util.ArrayList;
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

public class SetRankCommand implements CommandExecutor, TabCompleter {
    private final RankManager rankManager;
    private final RankPermissionManager rankPermissionManager;

    public SetRankCommand(RankManager rankManager, RankPermissionManager rankPermissionManager) {
        this.rankManager = rankManager;
        this.rankPermissionManager = rankPermissionManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /setrank <player> <rank> or /setrank perms <rank>");
            return true;
        }

        // The rank is resolved before the first argument is read, so an unknown rank is reported
        // even for the perms form; from here on the matched name is used, not the typed one.
        String rank = rankManager.matchRank(args[1]);
        if (rank == null) {
            sender.sendMessage(ChatColor.RED + "Unknown rank '" + args[1] + "'. Ranks: "
                    + String.join(", ", rankManager.getRankNames()));
            return true;
        }

        // Checked before any player lookup, so "perms" in any case always means the menu, never a
        // player name.
        if (args[0].equalsIgnoreCase("perms")) {
            // The permission menu is a chest, so only a player can open it.
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            rankPermissionManager.openPermissionGui(player, rank);
            return true;
        }

        // The exact online lookup comes first; an offline lookup is only the fallback.
        Player online = Bukkit.getPlayerExact(args[0]);
        OfflinePlayer target = online != null ? online : Bukkit.getOfflinePlayer(args[0]);
        // getOfflinePlayer(String) returns an object even for unknown names, so only an online or
        // known player counts.
        if (online == null && !target.hasPlayedBefore()) {
            sender.sendMessage(ChatColor.RED + "Player '" + args[0] + "' not found.");
            return true;
        }

        // setRank takes only the UUID, so players who are offline can be ranked too.
        rankManager.setRank(target.getUniqueId(), rank);
        String name = target.getName() != null ? target.getName() : args[0];
        // The coloured rank is read back from RankManager after the change rather than built from
        // the typed text.
        sender.sendMessage(ChatColor.GREEN + "Set " + name + "'s rank to " + rankManager.getRankColored(target.getUniqueId())
                + ChatColor.GREEN + ".");
        // Reference comparison, so an op ranking themselves gets one message, not two.
        if (online != null && online != sender) {
            online.sendMessage(ChatColor.GREEN + "Your rank is now " + rankManager.getRankColored(online.getUniqueId())
                    + ChatColor.GREEN + ".");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.isOp()) return List.of();
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.add("perms");
            for (Player player : Bukkit.getOnlinePlayers()) options.add(player.getName());
        } else if (args.length == 2) {
            options.addAll(rankManager.getRankNames());
        }
        // Only the last argument is matched, case-insensitively, against the options for its
        // position.
        String prefix = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        return options.stream()
                .filter(o -> o.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
    }
}
