/*
 * Lets an operator list a player's logged trades and, given a 1-based index, undo one by giving
 * each side back its own items and coins. Records come from TradeLogger.getLogsForPlayer in the
 * order it returns them; markRolledBack must succeed before anything is restored, which blocks
 * rolling back the same trade twice. Items go only to players who are online, and coins are
 * deposited through EconomyManager whether or not the player is online.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.EconomyManager;
import com.jaltetia.manager.TradeLogger;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /traderollback <player> [index]
 *
 * OP-only. Lists up to 5 trades for a player; pass a 1-based index to roll one back.
 * Rolling back gives each side back what they put in.
 */
public class TradeRollbackCommand implements CommandExecutor, TabCompleter {

    /**
     * Limits only how many entries the list shows; the rollback index is checked against every
     * record, so entries past the fifth can still be rolled back by number.
     */
    private static final int PAGE_SIZE = 5;

    private final TradeLogger   tradeLogger;
    private final EconomyManager economyManager;

    public TradeRollbackCommand(TradeLogger tradeLogger, EconomyManager economyManager) {
        this.tradeLogger   = tradeLogger;
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /traderollback <player> [index]");
            return true;
        }

        // Bukkit returns an OfflinePlayer even for a name it has never seen, so a player counts as
        // existing only with prior play or an exact online match.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && Bukkit.getPlayerExact(args[0]) == null) {
            sender.sendMessage(ChatColor.RED + "Player '" + args[0] + "' not found.");
            return true;
        }

        UUID targetUuid = target.getUniqueId();
        List<TradeLogger.TradeRecord> records = tradeLogger.getLogsForPlayer(targetUuid);

        if (records.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No trade records found for " + args[0] + ".");
            return true;
        }

        // No index given — show list
        if (args.length < 2) {
            // The list header and hint reuse the name exactly as typed.
            showList(sender, args[0], records);
            return true;
        }

        // Index given — roll back
        int index;
        try {
            // Example: "3" becomes index 2; "0" becomes -1 and is caught by the range check below.
            index = Integer.parseInt(args[1]) - 1; // user-facing 1-based
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid index. Usage: /traderollback <player> <1-" + records.size() + ">");
            return true;
        }

        if (index < 0 || index >= records.size()) {
            sender.sendMessage(ChatColor.RED + "Index out of range (1-" + records.size() + ").");
            return true;
        }

        // When markRolledBack returns false, nothing is restored, so repeating the command on the
        // same trade changes no balances or inventories.
        if (!tradeLogger.markRolledBack(records.get(index).id())) {
            sender.sendMessage(ChatColor.RED + "That trade was already rolled back.");
            return true;
        }
        rollback(sender, records.get(index));
        return true;
    }

    // -------------------------------------------------------------------------
    // Display
    // -------------------------------------------------------------------------

    private void showList(CommandSender sender, String playerName, List<TradeLogger.TradeRecord> records) {
        sender.sendMessage(ChatColor.GOLD + "═══ Trade Log for " + ChatColor.YELLOW + playerName
            + ChatColor.GOLD + " (last " + Math.min(PAGE_SIZE, records.size()) + ") ═══");

        int shown = Math.min(PAGE_SIZE, records.size());
        for (int i = 0; i < shown; i++) {
            TradeLogger.TradeRecord r = records.get(i);
            sender.sendMessage(ChatColor.WHITE + "#" + (i + 1)
                + " " + ChatColor.GRAY + r.timestamp()
                + " | " + ChatColor.AQUA + r.leftName() + ChatColor.GRAY
                + " <-> " + ChatColor.AQUA + r.rightName());

            // Item summary
            sender.sendMessage(ChatColor.GRAY + "   " + r.leftName() + " offered: "
                + describeOffer(r.leftItems(), r.leftCoins())
                + ChatColor.GRAY + " | " + r.rightName() + " offered: "
                + describeOffer(r.rightItems(), r.rightCoins()));
        }

        sender.sendMessage(ChatColor.GRAY + "Use /traderollback " + playerName + " <#> to roll back a trade.");
    }

    // -------------------------------------------------------------------------
    // Rollback
    // -------------------------------------------------------------------------

    private void rollback(CommandSender sender, TradeLogger.TradeRecord record) {
        // Looked up by UUID; a null result means that player is offline and gets coins only.
        Player leftOnline  = Bukkit.getPlayer(record.leftUuid());
        Player rightOnline = Bukkit.getPlayer(record.rightUuid());

        // Give back left player's items
        if (leftOnline != null) {
            for (ItemStack item : record.leftItems()) {
                // Each logged stack is cloned before being added; addItem returns what did not
                // fit, and that is dropped at the player's feet.
                leftOnline.getInventory().addItem(item.clone()).values()
                    .forEach(drop -> leftOnline.getWorld().dropItemNaturally(leftOnline.getLocation(), drop));
            }
            // The player is messaged only when coins are restored, so a rollback of items alone
            // returns items without any message.
            if (record.leftCoins() > 0) {
                economyManager.deposit(record.leftUuid(), record.leftCoins());
                leftOnline.sendMessage(ChatColor.GREEN + "[Rollback] Restored " + record.leftCoins()
                    + " coins and " + record.leftItems().size() + " item stack(s) from your trade with "
                    + record.rightName() + ".");
            }
        } else {
            // Offline — credit coins only; items can't be given back
            if (record.leftCoins() > 0) {
                // An offline player's items are not kept for later; only coins are restored.
                economyManager.deposit(record.leftUuid(), record.leftCoins());
            }
        }

        // Give back right player's items
        if (rightOnline != null) {
            for (ItemStack item : record.rightItems()) {
                rightOnline.getInventory().addItem(item.clone()).values()
                    .forEach(drop -> rightOnline.getWorld().dropItemNaturally(rightOnline.getLocation(), drop));
            }
            if (record.rightCoins() > 0) {
                economyManager.deposit(record.rightUuid(), record.rightCoins());
                rightOnline.sendMessage(ChatColor.GREEN + "[Rollback] Restored " + record.rightCoins()
                    + " coins and " + record.rightItems().size() + " item stack(s) from your trade with "
                    + record.leftName() + ".");
            }
        } else {
            if (record.rightCoins() > 0) {
                economyManager.deposit(record.rightUuid(), record.rightCoins());
            }
        }

        sender.sendMessage(ChatColor.GREEN + "Rolled back trade between "
            + ChatColor.YELLOW + record.leftName() + ChatColor.GREEN + " and "
            + ChatColor.YELLOW + record.rightName() + ChatColor.GREEN
            + " (" + record.timestamp() + ").");

        // Each offline side is reported to the operator separately.
        if (leftOnline == null) {
            sender.sendMessage(ChatColor.GRAY + record.leftName()
                + " is offline — items could not be given. Coins were added to their balance.");
        }
        if (rightOnline == null) {
            sender.sendMessage(ChatColor.GRAY + record.rightName()
                + " is offline — items could not be given. Coins were added to their balance.");
        }
    }

    /**
     * Example: 2 stacks and 50 coins give "2 item(s) + 50 coins", coins alone give "50 coins", and
     * an empty side gives "nothing".
     */
    private String describeOffer(List<ItemStack> items, long coins) {
        StringBuilder sb = new StringBuilder();
        if (!items.isEmpty()) sb.append(ChatColor.WHITE).append(items.size()).append(" item(s)");
        if (coins > 0) {
            if (sb.length() > 0) sb.append(ChatColor.GRAY).append(" + ");
            sb.append(ChatColor.GOLD).append(coins).append(" coins");
        }
        if (sb.length() == 0) sb.append(ChatColor.GRAY).append("nothing");
        return sb.toString();
    }

    // -------------------------------------------------------------------------
    // Tab complete
    // -------------------------------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.isOp()) return List.of();
        // Suggests only online names, though the command itself also accepts players who are
        // offline.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
        }
        return List.of();
    }
}
