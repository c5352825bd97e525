package com.jaltetia.commands;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Frozen players are kept in memory by UUID only, so a freeze survives a rejoin but not a
 * restart. The same instance is executor and listener, so the set is shared.
 */
public class FreezeCommand implements CommandExecutor, TabCompleter, Listener {

    private final Set<UUID> frozen = new HashSet<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /freeze <player>");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        UUID uuid = target.getUniqueId();
        if (frozen.remove(uuid)) {
            target.sendMessage(ChatColor.GREEN + "You have been unfrozen.");
            sender.sendMessage(ChatColor.GREEN + "Unfroze " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
        } else {
            frozen.add(uuid);
            target.sendMessage(ChatColor.RED + "You have been frozen by staff.");
            sender.sendMessage(ChatColor.GREEN + "Froze " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
        }
        return true;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!frozen.contains(player.getUniqueId())) return;
        // Only a change of block is stopped, so a frozen player can still look around.
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) return;
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) {
            return;
        }
        event.setCancelled(true);
        player.sendMessage(ChatColor.RED + "You are frozen and cannot move.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        String prefix = args[0].toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
    }
}
