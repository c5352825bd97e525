/*
 * Implements /vanish, which hides a player from everyone else and makes them invisible. Entering
 * vanish broadcasts a fake leave message, and leaving it broadcasts a fake join message. The
 * vanished set of player UUIDs is the only shared state. toggleVanish flips a player's membership
 * and applies the visible effects. The three event handlers read the set to hide vanished players
 * from newcomers, block their chat and stop mobs targeting them, but only run once the instance is
 * registered as a listener.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.RankManager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VanishCommand implements CommandExecutor, Listener {

    private final Plugin plugin;
    private final RankManager rankManager;
    // Chat events read this set off the main thread, so it is a concurrent set.
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public VanishCommand(Plugin plugin, RankManager rankManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused because the toggle needs a Player to hide and to
        // give effects to.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use /vanish.");
            return true;
        }

        // With no argument the sender toggles themself with no rank check. Any argument names
        // another player, and that path is gated below.
        if (args.length < 1) {
            toggleVanish(player);
            return true;
        }

        // Operators pass outright. Anyone else needs a rank named owner, compared after trimming
        // and ignoring case.
        if (!canManageOthers(player)) {
            player.sendMessage(ChatColor.RED + "Only Owner/OP can vanish other players.");
            return true;
        }

        // Only an online player whose full name matches is found, so partial names give null.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        // toggleVanish already messages the target. The lines below add the sender's confirmation,
        // and skip the "by" notice when the sender named themself.
        boolean nowVanished = toggleVanish(target);
        if (nowVanished) {
            player.sendMessage(ChatColor.GREEN + "Enabled vanish for " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
            if (!target.getUniqueId().equals(player.getUniqueId())) {
                target.sendMessage(ChatColor.GREEN + "Vanish enabled by " + ChatColor.YELLOW + player.getName() + ChatColor.GREEN + ".");
            }
        } else {
            player.sendMessage(ChatColor.GREEN + "Disabled vanish for " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
            if (!target.getUniqueId().equals(player.getUniqueId())) {
                target.sendMessage(ChatColor.GREEN + "Vanish disabled by " + ChatColor.YELLOW + player.getName() + ChatColor.GREEN + ".");
            }
        }
        return true;
    }

    /**
     * Returns the new state: true when the player was just hidden, false when just revealed.
     * Example: a visible player is added to the set, hidden from every other online player,
     * cleared from mob aggro within 32 blocks and given endless invisibility. A second call
     * reverses the hiding and the potion effect.
     */
    private boolean toggleVanish(Player target) {
        UUID uuid = target.getUniqueId();
        if (vanished.contains(uuid)) {
            vanished.remove(uuid);
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.showPlayer(plugin, target);
            }
            target.removePotionEffect(PotionEffectType.INVISIBILITY);
            // Imitates the normal join announcement, so the player seems to arrive as they
            // reappear.
            Bukkit.broadcastMessage(ChatColor.YELLOW + target.getName() + " joined the game");
            target.sendMessage(ChatColor.GREEN + "Vanish disabled.");
            return false;
        }

        vanished.add(uuid);
        // Only players online at this moment are hidden here; anyone joining later is handled by
        // onPlayerJoin.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.getUniqueId().equals(uuid)) {
                online.hidePlayer(plugin, target);
            }
        }
        // Clears mobs already chasing the target inside a box reaching 32 blocks each way.
        // onEntityTarget only blocks new targeting, so existing targets must be dropped here.
        for (Entity nearby : target.getNearbyEntities(32, 32, 32)) {
            if (nearby instanceof Mob mob && target.equals(mob.getTarget())) {
                mob.setTarget(null);
            }
        }
        // Integer.MAX_VALUE ticks keeps the effect for the whole vanish. Amplifier 0 is level I,
        // and the three false flags mean not ambient, no particles and no icon.
        target.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false, false));
        // Mirrors the join broadcast above, making the player appear to leave.
        Bukkit.broadcastMessage(ChatColor.YELLOW + target.getName() + " left the game");
        target.sendMessage(ChatColor.GREEN + "Vanish enabled.");
        return true;
    }

    private boolean canManageOthers(Player player) {
        if (player.isOp()) {
            return true;
        }
        // A null rank name denies access.
        String rank = rankManager.getRankName(player.getUniqueId());
        return rank != null && rank.trim().equalsIgnoreCase("owner");
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player joined = event.getPlayer();
        // Bukkit.getPlayer returns null for vanished UUIDs whose player is offline, and those are
        // skipped. canSee avoids hiding someone the joiner already cannot see.
        for (UUID vanishedId : vanished) {
            Player vanishedPlayer = Bukkit.getPlayer(vanishedId);
            if (vanishedPlayer != null && joined.canSee(vanishedPlayer)) {
                joined.hidePlayer(plugin, vanishedPlayer);
            }
        }
    }

    @EventHandler
    public void onVanishChat(AsyncPlayerChatEvent event) {
        // Senders who are not vanished pass through untouched.
        if (!vanished.contains(event.getPlayer().getUniqueId())) {
            return;
        }
        // Cancelling drops the message for every recipient; the sender gets a private notice
        // instead.
        event.setCancelled(true);
        event.getPlayer().sendMessage(ChatColor.GRAY + "You are vanished. Chat is hidden.");
    }

    @EventHandler
    public void onEntityTarget(EntityTargetLivingEntityEvent event) {
        // Only mobs aiming at a vanished player are affected. Other entities and non-player
        // targets pass.
        if (!(event.getTarget() instanceof Player targetPlayer)) {
            return;
        }
        if (!(event.getEntity() instanceof Mob)) {
            return;
        }
        if (!vanished.contains(targetPlayer.getUniqueId())) {
            return;
        }

        // Cancelling stops the mob from taking the vanished player as its target.
        event.setCancelled(true);
        event.setTarget(null);
    }
}
