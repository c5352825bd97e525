package com.jaltetia.commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /fly toggles the sender's flight; /fly <player> toggles another's and needs op. Who may use
 * the bare form is decided by RankPermissionManager before this runs.
 */
public class FlyCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            toggle(player);
            return true;
        }

        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }
        boolean enabled = toggle(target);
        if (target != sender) {
            sender.sendMessage(ChatColor.GREEN + "Flight " + (enabled ? "enabled" : "disabled") + " for "
                    + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
        }
        return true;
    }

    /** Returns the new state: true means the player may now fly. */
    private boolean toggle(Player player) {
        boolean enable = !player.getAllowFlight();
        player.setAllowFlight(enable);
        // Revoking permission alone would leave a player already in the air flying until landing.
        if (!enable) {
            player.setFlying(false);
        }
        player.sendMessage(ChatColor.GREEN + "Flight " + (enable ? "enabled" : "disabled") + ".");
        return enable;
    }
}
