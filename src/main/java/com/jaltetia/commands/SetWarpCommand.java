/*
 * Lets an op player build a warp in two steps: record two corners with pos1 and pos2, then name
 * the warp, at which point WarpManager.createWarp gets both corners and the player's current
 * location. Corners are kept per player UUID in two in-memory maps that last between commands and
 * are cleared when the player quits, so corners set before logging out must be set again. The
 * corners stay after a warp is made, so more warps can be named from the same pair.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.WarpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class SetWarpCommand implements CommandExecutor, TabCompleter, Listener {

    private final WarpManager warpManager;
    /**
     * Corner positions by player UUID, held only in memory and never saved.
     */
    private final Map<UUID, Location> pos1 = new HashMap<>();
    private final Map<UUID, Location> pos2 = new HashMap<>();

    public SetWarpCommand(WarpManager warpManager) {
        this.warpManager = warpManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (!player.isOp()) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /setwarp <pos1|pos2|name>");
            return true;
        }

        UUID uuid = player.getUniqueId();
        // Lowercased once, so "POS1" also picks a corner and warp names reach WarpManager in lower
        // case.
        String arg = args[0].toLowerCase();
        // Cloned because the player's Location object may be reused as they move.
        if (arg.equals("pos1") || arg.equals("pos2")) {
            Location loc = player.getLocation().clone();
            (arg.equals("pos1") ? pos1 : pos2).put(uuid, loc);
            // charAt(3) is the digit in "pos1" or "pos2", giving "Position 1" or "Position 2".
            player.sendMessage(ChatColor.GREEN + "Position " + arg.charAt(3) + " set at " + ChatColor.YELLOW
                    + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + ChatColor.GREEN + ".");
            return true;
        }

        Location first = pos1.get(uuid);
        Location second = pos2.get(uuid);
        if (first == null || second == null) {
            player.sendMessage(ChatColor.RED + "Set both corners first with /setwarp pos1 and /setwarp pos2.");
            return true;
        }
        // The third value is the player's current location, not a corner, which is where the
        // message says the warp leads; a false result is reported with the reasons the message
        // lists.
        if (warpManager.createWarp(arg, first, second, player.getLocation())) {
            player.sendMessage(ChatColor.GREEN + "Warp " + ChatColor.YELLOW + arg + ChatColor.GREEN + " created with "
                    + warpManager.getGatewayCount(arg) + " gateway block(s), leading here.");
        } else {
            player.sendMessage(ChatColor.RED + "Could not create warp " + arg + ". Both corners must be in the same world, and the name cannot hold a dot.");
        }
        return true;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Both corners are dropped so the maps do not keep entries for players who have left.
        pos1.remove(event.getPlayer().getUniqueId());
        pos2.remove(event.getPlayer().getUniqueId());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        // Only the corner keywords are offered; warp names are free text.
        return List.of("pos1", "pos2").stream().filter(s -> s.startsWith(args[0].toLowerCase())).toList();
    }
}
