/*
 * Handles player teleport requests: /tpa and /tpahere queue a request on the target, /tpaccept and
 * /tpdeny answer it, and an accepted request starts a timed warmup before the teleport. Requests
 * live in pending, keyed by target, and each one has its own scheduled expiry, while cooldowns
 * throttles how often a player can send. When several requests are pending, accepting opens a
 * chest GUI whose slot order is saved in shownQueue, and the click listener maps a slot back to a
 * request and checks by identity that it is still pending. warmups holds at most one running
 * countdown per moving player, so a new warmup replaces the old one.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.CombatManager;
import com.jaltetia.manager.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * One instance acts as command executor, tab completer and inventory-click listener, so all of
 * them read and change the same request, cooldown and warmup maps.
 */
public class TpaCommand implements CommandExecutor, TabCompleter, Listener {

    /**
     * Set only when a request is actually queued; accepting, denying or expiry does not reset it.
     */
    private static final long COOLDOWN_MS   = 15_000L;  // 15 second cooldown between requests
    /**
     * At 20 ticks per second this is 30s, and the "Expires in 30s." text in handleTpa is written
     * out separately, so changing one means changing the other.
     */
    private static final long TIMEOUT_TICKS = 600L;     // 30 seconds to accept
    /**
     * The accept messages say "in 3s" as fixed text; the timer's first run is one second in, so
     * the teleport fires on the third run.
     */
    private static final int  WARMUP_SECONDS = 3;       // seconds before teleport fires
    /**
     * The GUI is recognised in onQueueClick only by this title, so any other inventory view with
     * the same title is treated as the queue.
     */
    private static final String QUEUE_TITLE  = ChatColor.DARK_AQUA + "TPA Requests";

    private final JavaPlugin      plugin;
    private final SettingsManager settingsManager;
    private final CombatManager   combatManager;

    // target UUID -> queued requests (oldest first)
    private final Map<UUID, List<TpaRequest>> pending   = new HashMap<>();
    // requester UUID -> next allowed request time (ms)
    private final Map<UUID, Long>              cooldowns = new HashMap<>();
    // player UUID -> active warmup task (so we can cancel / prevent double-warmup)
    private final Map<UUID, BukkitTask>        warmups   = new HashMap<>();
    // player UUID -> the requests as their queue GUI shows them, slot by slot
    private final Map<UUID, List<TpaRequest>> shownQueue = new HashMap<>();

    /**
     * Record equality is by value, so two requests with the same requester and flag compare equal;
     * the expiry task therefore removes its own request by identity.
     */
    private record TpaRequest(UUID requester, boolean here) {}

    public TpaCommand(JavaPlugin plugin, SettingsManager settingsManager, CombatManager combatManager) {
        this.plugin          = plugin;
        this.settingsManager = settingsManager;
        this.combatManager   = combatManager;
    }

    // -------------------------------------------------------------------------
    // Commands
    // -------------------------------------------------------------------------

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true even here stops Bukkit from printing the command's usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // Dispatch is on the typed label, so an alias other than these four names does nothing and
        // still returns true.
        switch (label.toLowerCase()) {
            case "tpa"       -> handleTpa(player, args, false);
            case "tpahere"   -> handleTpa(player, args, true);
            case "tpaccept"  -> handleAccept(player, args);
            case "tpdeny"    -> handleDeny(player, args);
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // TPA / TPAHERE
    // -------------------------------------------------------------------------

    private void handleTpa(Player player, String[] args, boolean here) {
        // The sender must also have TPA enabled, and this is checked before any arguments are
        // looked at.
        if (!settingsManager.isTpaEnabled(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You have TPA requests disabled. Enable it in /settings first.");
            return;
        }

        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Usage: /" + (here ? "tpahere" : "tpa") + " <player>");
            return;
        }

        // Only an online player whose full name matches is found; there is no prefix matching.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return;
        }

        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "You cannot send a TPA request to yourself.");
            return;
        }

        if (!settingsManager.isTpaEnabled(target.getUniqueId())) {
            player.sendMessage(ChatColor.RED + target.getName() + " has TPA requests disabled.");
            return;
        }

        // Check cooldown
        long now = System.currentTimeMillis();
        // Example: a request sent at t=0 stores 15000; another try at t=4200 leaves 10800 ms,
        // which ceil(10.8) shows as 11s.
        Long nextAllowed = cooldowns.get(player.getUniqueId());
        if (nextAllowed != null && now < nextAllowed) {
            long secs = (long) Math.ceil((nextAllowed - now) / 1000.0);
            player.sendMessage(ChatColor.RED + "Please wait " + secs + "s before sending another TPA request.");
            return;
        }

        // Reject if this specific player already has a pending request from this sender
        List<TpaRequest> list = pending.computeIfAbsent(target.getUniqueId(), k -> new ArrayList<>());
        // Duplicates are judged by requester alone, so a pending /tpa also blocks a /tpahere to
        // the same target; requests to different targets are allowed.
        boolean duplicate = list.stream().anyMatch(r -> r.requester().equals(player.getUniqueId()));
        if (duplicate) {
            player.sendMessage(ChatColor.RED + "You already have a pending request to " + target.getName() + ".");
            return;
        }

        // A fresh record object per request; the expiry task captures this exact instance.
        TpaRequest req = new TpaRequest(player.getUniqueId(), here);
        list.add(req);
        // The cooldown starts only after every check has passed, so rejected attempts cost
        // nothing.
        cooldowns.put(player.getUniqueId(), now + COOLDOWN_MS);

        // Expire this request independently after TIMEOUT_TICKS
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Runs once, 600 ticks later; if the request was already accepted or denied it is gone
            // from the list and nothing is sent.
            List<TpaRequest> requests = pending.get(target.getUniqueId());
            // Removal is by identity because the 15s cooldown is shorter than the 30s timeout: an
            // equal request re-sent after an answer would otherwise be removed by the old timer.
            if (requests != null && requests.removeIf(r -> r == req)) {
                // An empty list is dropped so accept, deny and tab completion see no pending
                // requests.
                if (requests.isEmpty()) pending.remove(target.getUniqueId());
                // Looked up again by UUID so a requester who has logged off gets no message.
                Player requester = Bukkit.getPlayer(player.getUniqueId());
                if (requester != null) requester.sendMessage(ChatColor.GRAY + "Your TPA request to " + target.getName() + " expired.");
                if (target.isOnline()) target.sendMessage(ChatColor.GRAY + "TPA request from " + player.getName() + " expired.");
            }
        }, TIMEOUT_TICKS);

        player.sendMessage(ChatColor.GREEN + "TPA request sent to " + ChatColor.YELLOW + target.getName()
            + ChatColor.GREEN + ". Expires in 30s.");

        if (here) {
            target.sendMessage(ChatColor.GOLD + player.getName() + ChatColor.YELLOW
                + " wants you to teleport to them.");
        } else {
            target.sendMessage(ChatColor.GOLD + player.getName() + ChatColor.YELLOW
                + " wants to teleport to you.");
        }
        target.sendMessage(ChatColor.GRAY + "Use " + ChatColor.WHITE + "/tpaccept" + ChatColor.GRAY
            + " or " + ChatColor.WHITE + "/tpdeny" + ChatColor.GRAY + " to respond.");
    }

    // -------------------------------------------------------------------------
    // Accept / Deny
    // -------------------------------------------------------------------------

    private void handleAccept(Player player, String[] args) {
        // Requests are stored under the receiver's UUID, so the accepting player looks up their
        // own entry.
        List<TpaRequest> list = pending.get(player.getUniqueId());
        if (list == null || list.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no pending TPA requests.");
            return;
        }

        if (args.length >= 1) {
            // /tpaccept <player>
            Player requester = Bukkit.getPlayerExact(args[0]);
            if (requester == null) {
                player.sendMessage(ChatColor.RED + "Player not found.");
                return;
            }
            TpaRequest req = list.stream()
                .filter(r -> r.requester().equals(requester.getUniqueId()))
                .findFirst().orElse(null);
            if (req == null) {
                player.sendMessage(ChatColor.RED + "No pending request from " + args[0] + ".");
                return;
            }
            // The request leaves the queue before acceptRequest runs, so its expiry task later
            // finds nothing.
            list.remove(req);
            if (list.isEmpty()) pending.remove(player.getUniqueId());
            acceptRequest(player, requester, req);
        } else if (list.size() == 1) {
            // single request — accept directly
            TpaRequest req = list.remove(0);
            pending.remove(player.getUniqueId());
            Player requester = Bukkit.getPlayer(req.requester());
            if (requester == null) {
                player.sendMessage(ChatColor.RED + "That player is no longer online.");
                return;
            }
            acceptRequest(player, requester, req);
        } else {
            // multiple requests — open GUI
            openQueueGui(player, list);
        }
    }

    private void acceptRequest(Player acceptor, Player requester, TpaRequest req) {
        // The here flag picks who moves: for tpahere the acceptor travels, for tpa the requester
        // does.
        if (req.here()) {
            // /tpahere: acceptor walks to requester
            Location dest = requester.getLocation();
            // The last argument is shown to the stationary player only when the teleport
            // completes.
            startWarmup(acceptor, dest, requester,
                ChatColor.GREEN + acceptor.getName() + " accepted your TPA-HERE request and is on their way.");
            acceptor.sendMessage(ChatColor.YELLOW + "Teleporting to " + ChatColor.AQUA
                + requester.getName() + ChatColor.YELLOW + " in 3s... Don't move or enter combat!");
            requester.sendMessage(ChatColor.GREEN + acceptor.getName() + " accepted your TPA-HERE request.");
        } else {
            // /tpa: requester walks to acceptor
            Location dest = acceptor.getLocation();
            startWarmup(requester, dest, acceptor,
                ChatColor.GREEN + requester.getName() + " has arrived.");
            requester.sendMessage(ChatColor.YELLOW + "Teleporting to " + ChatColor.AQUA
                + acceptor.getName() + ChatColor.YELLOW + " in 3s... Don't move or enter combat!");
            acceptor.sendMessage(ChatColor.GREEN + "Accepted " + ChatColor.YELLOW
                + requester.getName() + ChatColor.GREEN + "'s TPA request.");
        }
    }

    private void handleDeny(Player player, String[] args) {
        // Same lookup as accept: the denying player's own queue.
        List<TpaRequest> list = pending.get(player.getUniqueId());
        if (list == null || list.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no pending TPA requests.");
            return;
        }

        if (args.length >= 1) {
            // As with accept, naming a requester works only while that player is online.
            Player requester = Bukkit.getPlayerExact(args[0]);
            if (requester == null) {
                player.sendMessage(ChatColor.RED + "Player not found.");
                return;
            }
            TpaRequest req = list.stream()
                .filter(r -> r.requester().equals(requester.getUniqueId()))
                .findFirst().orElse(null);
            if (req == null) {
                player.sendMessage(ChatColor.RED + "No pending request from " + args[0] + ".");
                return;
            }
            list.remove(req);
            if (list.isEmpty()) pending.remove(player.getUniqueId());
            player.sendMessage(ChatColor.YELLOW + "Denied " + requester.getName() + "'s request.");
            requester.sendMessage(ChatColor.RED + player.getName() + " denied your TPA request.");
        } else {
            // deny all
            for (TpaRequest req : new ArrayList<>(list)) {
                Player requester = Bukkit.getPlayer(req.requester());
                if (requester != null) {
                    requester.sendMessage(ChatColor.RED + player.getName() + " denied your TPA request.");
                }
            }
            // Counted before the map entry goes, so the total includes requests from offline
            // players; their expiry tasks later find nothing to remove.
            int count = list.size();
            pending.remove(player.getUniqueId());
            player.sendMessage(ChatColor.YELLOW + "Denied " + count + " TPA request(s).");
        }
    }

    // -------------------------------------------------------------------------
    // Warmup
    // -------------------------------------------------------------------------

    /**
     * Starts a 3-second teleport warmup for {@code movingPlayer}.
     * Cancels if the player moves more than 0.5 blocks, changes world or enters combat.
     * On completion, teleports to {@code destination} and notifies {@code notifyPlayer}.
     */
    private void startWarmup(Player movingPlayer, Location destination, Player notifyPlayer, String notifyMsg) {
        // Cancel any existing warmup for this player
        BukkitTask existing = warmups.remove(movingPlayer.getUniqueId());
        // Only one warmup per moving player: a second accepted request cancels the first
        // countdown, and only the newest destination is used.
        if (existing != null) existing.cancel();

        UUID uuid = movingPlayer.getUniqueId();
        // A copy, so the baseline stays put while the player moves.
        Location startLoc = movingPlayer.getLocation().clone();
        // A one-element array because the anonymous runnable can only capture effectively final
        // locals, yet the count has to change on each run.
        int[] countdown = { WARMUP_SECONDS };

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // Fetched again by UUID each run; a player who has logged off ends the task with
                // no teleport.
                Player p = Bukkit.getPlayer(uuid);
                if (p == null) { cancel(); warmups.remove(uuid); return; }

                // Cancel if player moved more than 0.5 blocks or into another world, where no
                // distance can be measured
                if (!p.getWorld().getUID().equals(startLoc.getWorld().getUID())
                        || p.getLocation().distanceSquared(startLoc) > 0.25) {
                    // The world is compared first because Bukkit's distanceSquared throws across
                    // worlds; 0.25 is 0.5 squared, measured in three dimensions, so jumping or
                    // falling also counts as moving.
                    p.sendMessage(ChatColor.RED + "Teleport cancelled — you moved!");
                    cancel();
                    warmups.remove(uuid);
                    return;
                }

                // Cancel if player is in combat
                if (combatManager.isInCombat(uuid)) {
                    p.sendMessage(ChatColor.RED + "Teleport cancelled — you entered combat!");
                    cancel();
                    warmups.remove(uuid);
                    return;
                }

                // Trace: 3 becomes 2 at 1s ("Teleporting in 2s..."), 1 at 2s, and 0 at 3s, which
                // teleports.
                countdown[0]--;

                if (countdown[0] > 0) {
                    p.sendMessage(ChatColor.YELLOW + "Teleporting in " + countdown[0] + "s...");
                } else {
                    // Teleport
                    p.teleport(destination);
                    p.sendMessage(ChatColor.GREEN + "Teleported!");
                    // The stationary player may have left during the warmup, so they are told only
                    // if still online.
                    if (notifyPlayer != null && notifyPlayer.isOnline()) {
                        notifyPlayer.sendMessage(notifyMsg);
                    }
                    cancel();
                    warmups.remove(uuid);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // first tick after 1s, then every 1s

        // Stored so a later startWarmup for the same player can cancel this task.
        warmups.put(uuid, task);
    }

    // -------------------------------------------------------------------------
    // GUI
    // -------------------------------------------------------------------------

    private void openQueueGui(Player player, List<TpaRequest> requests) {
        // Rows are rounded up to whole rows of 9 and capped at 54 slots: 2 requests give 9, 10
        // give 18, 60 give 54, and anything past 54 is not shown.
        int size = Math.min(54, ((requests.size() - 1) / 9 + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, size, QUEUE_TITLE);

        for (int i = 0; i < Math.min(requests.size(), size); i++) {
            TpaRequest req = requests.get(i);
            Player requester = Bukkit.getPlayer(req.requester());
            // An offline requester leaves an empty slot rather than shifting the rest, so slot i
            // still matches list index i.
            if (requester == null) continue;

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(requester);
            meta.setDisplayName(ChatColor.AQUA + requester.getName());
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + (req.here()
                ? "TPA-HERE request (you travel to them)"
                : "TPA request (they travel to you)"));
            lore.add(ChatColor.YELLOW + "Click to accept");
            meta.setLore(lore);
            head.setItemMeta(meta);
            inv.setItem(i, head);
        }

        // A copy of the shown requests, so the slot-to-request mapping stays fixed even if pending
        // changes while the GUI is open; it replaces any earlier snapshot for this player.
        shownQueue.put(player.getUniqueId(), new ArrayList<>(requests.subList(0, Math.min(requests.size(), size))));
        player.openInventory(inv);
    }

    @EventHandler
    public void onQueueClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTitle().equals(QUEUE_TITLE)) return;

        // Every click in this view is cancelled, including in the player's own inventory, so
        // nothing can be taken or moved while the queue is open.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        // Empty slots and non-head items are ignored without closing the GUI.
        if (clicked == null || clicked.getType() != Material.PLAYER_HEAD) return;

        List<TpaRequest> list = pending.get(player.getUniqueId());
        if (list == null || list.isEmpty()) { player.closeInventory(); return; }

        // The raw slot indexes the requests as the GUI showed them, so a click in the player's own
        // inventory matches none, and a request that has since expired or been answered is gone.
        int slot = event.getRawSlot();
        List<TpaRequest> shown = shownQueue.getOrDefault(player.getUniqueId(), List.of());
        if (slot < 0 || slot >= shown.size()) return;

        TpaRequest req = shown.get(slot);
        // Checked by identity against the live queue, so a request that was answered by command,
        // expired, or re-sent as a new object is refused.
        if (list.stream().noneMatch(r -> r == req)) {
            player.sendMessage(ChatColor.RED + "That request is no longer pending.");
            player.closeInventory();
            return;
        }
        Player requester = Bukkit.getPlayer(req.requester());
        if (requester == null) {
            player.sendMessage(ChatColor.RED + "That player is no longer online.");
            // A request whose sender has gone offline is dropped instead of being left in the
            // queue.
            list.remove(req);
            if (list.isEmpty()) pending.remove(player.getUniqueId());
            player.closeInventory();
            return;
        }

        // Removed and the GUI closed before acceptRequest runs, matching the command path.
        list.remove(req);
        if (list.isEmpty()) pending.remove(player.getUniqueId());
        player.closeInventory();
        acceptRequest(player, requester, req);
    }

    // -------------------------------------------------------------------------
    // Tab complete
    // -------------------------------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) return List.of();
        String root = alias.toLowerCase();

        // Suggests online names except the sender's, matched against the typed prefix without
        // regard to case.
        if (args.length == 1 && (root.equals("tpa") || root.equals("tpahere"))) {
            return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> !name.equalsIgnoreCase(player.getName()))
                .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }

        if (args.length == 1 && (root.equals("tpaccept") || root.equals("tpdeny"))) {
            // Only requesters who are online are suggested, the same players that /tpaccept and
            // /tpdeny can resolve by name.
            List<TpaRequest> reqs = pending.get(player.getUniqueId());
            if (reqs == null) return List.of();
            return reqs.stream()
                .map(r -> Bukkit.getPlayer(r.requester()))
                .filter(p -> p != null)
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }

        return List.of();
    }
}
