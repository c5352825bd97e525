package com.jaltetia.commands;

import com.jaltetia.manager.EconomyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class CoinflipCommand implements CommandExecutor, TabCompleter, Listener {

    private final EconomyManager economyManager;

    /**
     * Target -> (challenger -> amount). A target may hold challenges from several players, while a
     * second challenge from the same challenger replaces the first.
     */
    private final Map<UUID, Map<UUID, Double>> pending = new HashMap<>();

    public CoinflipCommand(EconomyManager economyManager) {
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (args.length != 2) {
            player.sendMessage(ChatColor.RED + "Usage: /coinflip <player> <amount> or /coinflip <accept|deny> <player>");
            return true;
        }
        String sub = args[0].toLowerCase();
        if (sub.equals("accept") || sub.equals("deny")) {
            answer(player, args[1], sub.equals("accept"));
        } else {
            challenge(player, args[0], args[1]);
        }
        return true;
    }

    private void challenge(Player player, String targetName, String amountText) {
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            amount = -1;
        }
        // Also rejects NaN and infinity, which parseDouble accepts.
        if (!(amount > 0) || !Double.isFinite(amount)) {
            player.sendMessage(ChatColor.RED + "The amount must be a positive number.");
            return;
        }
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player '" + targetName + "' is not online.");
            return;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You cannot coinflip yourself.");
            return;
        }
        if (economyManager.getBalance(player.getUniqueId()) < amount) {
            player.sendMessage(ChatColor.RED + "You do not have " + economyManager.formatBalance(amount) + ".");
            return;
        }
        if (economyManager.getBalance(target.getUniqueId()) < amount) {
            player.sendMessage(ChatColor.RED + target.getName() + " cannot afford " + economyManager.formatBalance(amount) + ".");
            return;
        }

        pending.computeIfAbsent(target.getUniqueId(), k -> new HashMap<>()).put(player.getUniqueId(), amount);
        String money = economyManager.formatBalance(amount);
        player.sendMessage(ChatColor.GREEN + "Coinflip challenge for " + ChatColor.YELLOW + money
                + ChatColor.GREEN + " sent to " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
        target.sendMessage(ChatColor.YELLOW + player.getName() + ChatColor.GREEN + " challenges you to a coinflip for "
                + ChatColor.YELLOW + money + ChatColor.GREEN + ". Type " + ChatColor.YELLOW + "/coinflip accept "
                + player.getName() + ChatColor.GREEN + " or " + ChatColor.YELLOW + "/coinflip deny " + player.getName()
                + ChatColor.GREEN + ".");
    }

    private void answer(Player player, String challengerName, boolean accept) {
        Player challenger = Bukkit.getPlayerExact(challengerName);
        Map<UUID, Double> mine = pending.get(player.getUniqueId());
        // Removed before the flip, so a challenge can be answered once only.
        Double amount = (challenger == null || mine == null) ? null : mine.remove(challenger.getUniqueId());
        if (mine != null && mine.isEmpty()) {
            pending.remove(player.getUniqueId());
        }
        if (amount == null) {
            player.sendMessage(ChatColor.RED + "You have no coinflip challenge from '" + challengerName + "'.");
            return;
        }
        String money = economyManager.formatBalance(amount);
        if (!accept) {
            player.sendMessage(ChatColor.YELLOW + "You denied the coinflip from " + challenger.getName() + ".");
            challenger.sendMessage(ChatColor.RED + player.getName() + " denied your coinflip for " + money + ".");
            return;
        }

        // Balances may have changed since the challenge, so both are checked again.
        if (economyManager.getBalance(challenger.getUniqueId()) < amount
                || economyManager.getBalance(player.getUniqueId()) < amount) {
            player.sendMessage(ChatColor.RED + "The coinflip was cancelled: one of you can no longer pay " + money + ".");
            challenger.sendMessage(ChatColor.RED + "The coinflip was cancelled: one of you can no longer pay " + money + ".");
            return;
        }

        boolean challengerWins = ThreadLocalRandom.current().nextBoolean();
        Player winner = challengerWins ? challenger : player;
        Player loser = challengerWins ? player : challenger;
        if (!economyManager.withdraw(loser.getUniqueId(), amount)) {
            return;
        }
        economyManager.deposit(winner.getUniqueId(), amount);
        winner.sendMessage(ChatColor.GREEN + "You won the coinflip against " + loser.getName() + " and gained "
                + ChatColor.YELLOW + money + ChatColor.GREEN + "!");
        loser.sendMessage(ChatColor.RED + "You lost the coinflip against " + winner.getName() + " and paid "
                + ChatColor.YELLOW + money + ChatColor.RED + ".");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        pending.remove(uuid);
        pending.values().forEach(challenges -> challenges.remove(uuid));
        pending.values().removeIf(Map::isEmpty);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.add("accept");
            options.add("deny");
            Bukkit.getOnlinePlayers().forEach(p -> options.add(p.getName()));
        } else if (args.length == 2 && sender instanceof Player player
                && (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("deny"))) {
            // Only challengers still waiting on this player are offered.
            pending.getOrDefault(player.getUniqueId(), Map.of()).keySet().forEach(uuid -> {
                Player challenger = Bukkit.getPlayer(uuid);
                if (challenger != null) options.add(challenger.getName());
            });
        }
        String prefix = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        return options.stream().filter(s -> s.toLowerCase().startsWith(prefix)).toList();
    }
}
