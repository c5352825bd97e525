/*
 * Runs two-player item and coin trades. The flow runs from a request (by command or from a grid of
 * player heads) to a shared 54-slot chest view in which each side fills its own nine offer slots
 * and sets a coin amount. The trade is then either completed or cancelled. pendingRequests,
 * sessionsByPlayer and closingForCompletion are shared by the command handler and the click, drag,
 * close and quit listeners. The trade view is recognised by its title prefix and looked up through
 * sessionsByPlayer. Any change to an offer clears both confirmations, and completeTrade runs only
 * once both sides have confirmed in a row.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.EconomyManager;
import com.jaltetia.manager.SettingsManager;
import com.jaltetia.manager.TradeLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Registered as command executor, tab completer and event listener, so the same instance and maps
 * must be used for all three roles.
 */
public class TradeCommand implements CommandExecutor, TabCompleter, Listener {

    /**
     * The selector view is recognised by this exact title, so any inventory shown with the same
     * title is treated as a selector.
     */
    private static final String PLAYER_GUI_TITLE = ChatColor.BLUE.toString() + ChatColor.BOLD + "Trade Players";
    private static final String GUI_TITLE_PREFIX = ChatColor.DARK_AQUA + "Trade: ";

    /**
     * Slots are indexed in a 9-wide grid. These are columns 1 to 3 of rows 1 to 3 for the left
     * player, and the right array is columns 5 to 7, with column 4 (13, 22, 31) as the divider.
     */
    private static final int[] LEFT_OFFER_SLOTS = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    private static final int[] RIGHT_OFFER_SLOTS = {14, 15, 16, 23, 24, 25, 32, 33, 34};
    private static final int LEFT_CONFIRM_SLOT = 38;
    private static final int RIGHT_CONFIRM_SLOT = 42;
    private static final int CANCEL_SLOT = 49;
    private static final int LEFT_COIN_SLOT = 47;
    private static final int RIGHT_COIN_SLOT = 51;

    /**
     * Keyed by the player who received the request, with the value being the sender. A target
     * holds at most one pending request, so a new one overwrites the old.
     */
    private final Map<UUID, UUID> pendingRequests = new HashMap<>();
    /**
     * Both participants map to the same TradeSession, and an entry exists only between startTrade
     * and cleanupSession.
     */
    private final Map<UUID, TradeSession> sessionsByPlayer = new HashMap<>();
    /**
     * Holds players whose trade view is being closed by the code itself, so onTradeClose can skip
     * cancelling. Each entry is consumed by the next matching close event.
     */
    private final Set<UUID> closingForCompletion = new HashSet<>();
    private final SettingsManager settingsManager;
    private final EconomyManager economyManager;
    private final TradeLogger tradeLogger;

    public TradeCommand(SettingsManager settingsManager, EconomyManager economyManager, TradeLogger tradeLogger) {
        this.settingsManager = settingsManager;
        this.economyManager = economyManager;
        this.tradeLogger = tradeLogger;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Pattern binding gives a typed player for the rest of the method. Console senders are
        // rejected.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // With no arguments the player-selection grid opens instead of sending a request, but only
        // if the caller allows trades.
        if (args.length < 1) {
            if (!settingsManager.isTradeEnabled(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "You disabled trade requests. Enable them in /settings.");
                return true;
            }
            openPlayerSelectGui(player);
            return true;
        }

        // This check runs before accept, deny and a new request, so a player already trading can
        // do none of them.
        if (sessionsByPlayer.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You are already in a trade.");
            return true;
        }

        String sub = args[0].toLowerCase();
        // Accept and deny both consume the pending entry. Only accept goes on to open a trade.
        if (sub.equals("accept") || sub.equals("deny")) {
            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "Usage: /trade " + sub + " <player>");
                return true;
            }

            Player requester = Bukkit.getPlayer(args[1]);
            if (requester == null) {
                player.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }

            // Only the single stored requester counts, so naming someone whose request was
            // overwritten fails here.
            UUID expected = pendingRequests.get(player.getUniqueId());
            if (expected == null || !expected.equals(requester.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "No pending trade request from that player.");
                return true;
            }

            // Removed before branching, so even a failed accept below leaves no stale request
            // behind.
            pendingRequests.remove(player.getUniqueId());
            if (sub.equals("deny")) {
                player.sendMessage(ChatColor.YELLOW + "Trade request denied.");
                requester.sendMessage(ChatColor.RED + player.getName() + " denied your trade request.");
                return true;
            }

            // The requester may have started another trade since sending, so their session is
            // checked again here.
            if (sessionsByPlayer.containsKey(requester.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "That player is already in a trade.");
                requester.sendMessage(ChatColor.RED + "Trade request failed because you are already in a trade.");
                return true;
            }

            startTrade(requester, player);
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        if (target.equals(player)) {
            player.sendMessage(ChatColor.RED + "You cannot trade with yourself.");
            return true;
        }

        if (sessionsByPlayer.containsKey(target.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "That player is already in a trade.");
            return true;
        }

        if (!settingsManager.isTradeEnabled(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You disabled trade requests. Enable them in /settings.");
            return true;
        }

        if (!settingsManager.isTradeEnabled(target.getUniqueId())) {
            player.sendMessage(ChatColor.RED + target.getName() + " has trade requests disabled.");
            return true;
        }

        // A mutual request: if the target had already asked this player, sending back starts the
        // trade at once instead of storing a second request. The earlier requester becomes the
        // left side.
        UUID existingRequester = pendingRequests.get(player.getUniqueId());
        if (existingRequester != null && existingRequester.equals(target.getUniqueId())) {
            pendingRequests.remove(player.getUniqueId());
            startTrade(target, player);
            return true;
        }

        // Overwrites any earlier request the target had from someone else.
        pendingRequests.put(target.getUniqueId(), player.getUniqueId());
        player.sendMessage(ChatColor.GREEN + "Trade request sent to " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
        target.sendMessage(ChatColor.GOLD + player.getName() + ChatColor.YELLOW + " wants to trade with you.");
        target.sendMessage(ChatColor.GRAY + "Use /trade accept " + player.getName() + ChatColor.GRAY + " or /trade deny " + player.getName());
        return true;
    }

    /**
     * Lists every online player except the viewer as a clickable head. onTradeClick reads the name
     * back from each head's display name.
     */
    private void openPlayerSelectGui(Player viewer) {
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        online.removeIf(p -> p.getUniqueId().equals(viewer.getUniqueId()));

        // One row per nine players, at least one row and capped at six. For example, 10 other
        // players need ceil(10/9.0) = 2 rows, which is 18 slots.
        int rows = Math.max(1, (int) Math.ceil(online.size() / 9.0));
        if (rows > 6) {
            rows = 6;
        }

        Inventory inv = Bukkit.createInventory(null, rows * 9, PLAYER_GUI_TITLE);
        for (Player target : online) {
            // With more than 54 other players the inventory fills up and the rest are left out.
            if (inv.firstEmpty() == -1) {
                break;
            }

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(target);
                meta.setDisplayName(ChatColor.YELLOW + target.getName());
                meta.setLore(List.of(ChatColor.GRAY + "Click to send trade request"));
                head.setItemMeta(meta);
            }
            inv.addItem(head);
        }

        viewer.openInventory(inv);
    }

    /**
     * The left player is always the requester and the right player the accepter. Both players open
     * the same Inventory object, so every change is seen by both.
     */
    private void startTrade(Player leftPlayer, Player rightPlayer) {
        String title = GUI_TITLE_PREFIX + leftPlayer.getName() + ChatColor.GRAY + " <-> " + ChatColor.AQUA + rightPlayer.getName();
        Inventory inv = Bukkit.createInventory(null, 54, title);

        TradeSession session = new TradeSession(leftPlayer.getUniqueId(), rightPlayer.getUniqueId(), inv);
        // Registered before the view opens, so the click and close listeners can find the session
        // once it is on screen.
        sessionsByPlayer.put(leftPlayer.getUniqueId(), session);
        sessionsByPlayer.put(rightPlayer.getUniqueId(), session);

        renderTradeGui(session);
        leftPlayer.openInventory(inv);
        rightPlayer.openInventory(inv);

        leftPlayer.sendMessage(ChatColor.GREEN + "Trade started with " + ChatColor.YELLOW + rightPlayer.getName() + ChatColor.GREEN + ".");
        rightPlayer.sendMessage(ChatColor.GREEN + "Trade started with " + ChatColor.YELLOW + leftPlayer.getName() + ChatColor.GREEN + ".");
    }

    /**
     * Called after every state change to redraw the non-offer slots. Offer slots are never written
     * here, so items players placed stay put.
     */
    private void renderTradeGui(TradeSession session) {
        Inventory inv = session.inventory;
        ItemStack filler = makeItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);

        // Every slot outside the two offer grids gets a filler pane, which is then overwritten by
        // the fixed controls below.
        for (int i = 0; i < inv.getSize(); i++) {
            if (!isOfferSlot(i)) {
                inv.setItem(i, filler);
            }
        }

        inv.setItem(4, makeItem(Material.NAME_TAG, ChatColor.YELLOW + "Safe Trade", List.of(ChatColor.GRAY + "Only your side is editable.")));
        inv.setItem(13, makeItem(Material.BLACK_STAINED_GLASS_PANE, ChatColor.DARK_GRAY + "|", null));
        inv.setItem(22, makeItem(Material.BLACK_STAINED_GLASS_PANE, ChatColor.DARK_GRAY + "|", null));
        inv.setItem(31, makeItem(Material.BLACK_STAINED_GLASS_PANE, ChatColor.DARK_GRAY + "|", null));
        inv.setItem(CANCEL_SLOT, makeItem(Material.BARRIER, ChatColor.RED + "Cancel Trade", List.of(ChatColor.GRAY + "Click to cancel and return all items.")));

        // A player who has gone offline is shown as "Left" or "Right" instead of a name.
        Player left = Bukkit.getPlayer(session.leftPlayer);
        Player right = Bukkit.getPlayer(session.rightPlayer);
        inv.setItem(LEFT_CONFIRM_SLOT, makeConfirmItem(left == null ? "Left" : left.getName(), session.leftConfirmed));
        inv.setItem(RIGHT_CONFIRM_SLOT, makeConfirmItem(right == null ? "Right" : right.getName(), session.rightConfirmed));
        inv.setItem(LEFT_COIN_SLOT, makeCoinItem(left == null ? "Left" : left.getName(), session.leftCoins));
        inv.setItem(RIGHT_COIN_SLOT, makeCoinItem(right == null ? "Right" : right.getName(), session.rightCoins));
    }

    @EventHandler
    public void onTradeClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // The selector grid is read-only: every click is cancelled, and only a click on a head in
        // the top inventory acts.
        if (PLAYER_GUI_TITLE.equals(event.getView().getTitle())) {
            event.setCancelled(true);
            if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) {
                return;
            }

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() != Material.PLAYER_HEAD) {
                return;
            }

            ItemMeta meta = clicked.getItemMeta();
            if (meta == null || !meta.hasDisplayName()) {
                return;
            }

            // The target is found by exact name after removing colour codes. A player who logged
            // off in the meantime resolves to null.
            String targetName = ChatColor.stripColor(meta.getDisplayName());
            Player target = Bukkit.getPlayerExact(targetName);
            // The selector is closed before any outcome, so the grid is not left open after a
            // failed request.
            player.closeInventory();
            if (target == null) {
                player.sendMessage(ChatColor.RED + "That player is no longer online.");
                return;
            }

            if (sessionsByPlayer.containsKey(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "You are already in a trade.");
                return;
            }

            if (sessionsByPlayer.containsKey(target.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "That player is already in a trade.");
                return;
            }

            if (!settingsManager.isTradeEnabled(target.getUniqueId())) {
                player.sendMessage(ChatColor.RED + target.getName() + " has trade requests disabled.");
                return;
            }

            // Follows the same mutual-request and store-request steps as onCommand.
            UUID existingRequester = pendingRequests.get(player.getUniqueId());
            if (existingRequester != null && existingRequester.equals(target.getUniqueId())) {
                pendingRequests.remove(player.getUniqueId());
                startTrade(target, player);
                return;
            }

            pendingRequests.put(target.getUniqueId(), player.getUniqueId());
            player.sendMessage(ChatColor.GREEN + "Trade request sent to " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + ".");
            target.sendMessage(ChatColor.GOLD + player.getName() + ChatColor.YELLOW + " wants to trade with you.");
            target.sendMessage(ChatColor.GRAY + "Use /trade accept " + player.getName() + ChatColor.GRAY + " or /trade deny " + player.getName());
            return;
        }

        // Clicks from players with no session, or from a view without the trade prefix, are left
        // to other handlers.
        TradeSession session = sessionsByPlayer.get(player.getUniqueId());
        if (session == null) {
            return;
        }

        if (!event.getView().getTitle().startsWith(GUI_TITLE_PREFIX)) {
            return;
        }

        // A double click gathers matching items from the whole view onto the cursor, which could
        // pull items out of either offer grid, so it is blocked outright.
        if (event.getClick() == ClickType.DOUBLE_CLICK) {
            event.setCancelled(true);
            return;
        }

        // Raw slots below the top size belong to the shared trade inventory. Larger values are the
        // player's own inventory, and a click outside the window gives a negative value.
        int slot = event.getRawSlot();
        boolean clickedTop = slot >= 0 && slot < event.getView().getTopInventory().getSize();
        if (!clickedTop) {
            // Ordinary clicks in the player's own inventory are allowed. Shift-clicks are
            // cancelled and done by hand, so items can only land in the clicker's own offer grid.
            if (event.isShiftClick()) {
                ItemStack current = event.getCurrentItem();
                if (current != null && current.getType() != Material.AIR) {
                    event.setCancelled(true);
                    ItemStack moving = current.clone();
                    // Works on a clone, so the player's stack is only changed through
                    // setCurrentItem once the result is known.
                    if (!moveToOwnOfferSlots(session, player, moving)) {
                        player.sendMessage(ChatColor.RED + "Your trade slots are full.");
                        // For example, shift-clicking 40 items when only 14 fit leaves moving at
                        // 26, so the player keeps 26 and the offer changed. That means the
                        // confirmations must be reset.
                        if (moving.getAmount() < current.getAmount()) {
                            // Part of the stack was merged into the offer; keep only the remainder
                            event.setCurrentItem(moving);
                            session.leftConfirmed = false;
                            session.rightConfirmed = false;
                            renderTradeGui(session);
                        }
                    } else {
                        // Everything was placed into the offer, so the source slot is emptied.
                        event.setCurrentItem(null);
                        session.leftConfirmed = false;
                        session.rightConfirmed = false;
                        renderTradeGui(session);
                    }
                }
            }
            return;
        }

        // Either player may cancel, and all offered items go back to the players.
        if (slot == CANCEL_SLOT) {
            event.setCancelled(true);
            cancelTrade(session, ChatColor.RED + player.getName() + " cancelled the trade.");
            return;
        }

        // Both confirm slots are cancelled here. toggleConfirm then ignores a click on the other
        // player's button.
        if (slot == LEFT_CONFIRM_SLOT || slot == RIGHT_CONFIRM_SLOT) {
            event.setCancelled(true);
            toggleConfirm(session, player, slot);
            return;
        }

        // The player's side is decided by UUID, and a player who is not the left participant is
        // treated as the right one.
        boolean isLeft = session.leftPlayer.equals(player.getUniqueId());
        if ((isLeft && slot == LEFT_COIN_SLOT) || (!isLeft && slot == RIGHT_COIN_SLOT)) {
            event.setCancelled(true);
            adjustCoins(session, player, isLeft, event.isRightClick(), event.isShiftClick());
            return;
        }

        // The other player's coin slot is display-only.
        if (slot == LEFT_COIN_SLOT || slot == RIGHT_COIN_SLOT) {
            event.setCancelled(true);
            return;
        }

        // Any top slot that is not in the clicker's own grid is locked, including the divider,
        // filler and the other side's offers.
        boolean ownSlot = isLeft ? contains(LEFT_OFFER_SLOTS, slot) : contains(RIGHT_OFFER_SLOTS, slot);
        if (!ownSlot) {
            event.setCancelled(true);
            return;
        }

        // The click on an own offer slot goes ahead as a normal click. The confirmations are
        // cleared and the view redrawn, and rendering never touches offer slots, so this does not
        // clash with the pending move.
        session.leftConfirmed = false;
        session.rightConfirmed = false;
        renderTradeGui(session);
    }

    /**
     * A drag that touches any top slot is cancelled as a whole, even over the player's own offer
     * slots. Offers can only change by clicks.
     */
    @EventHandler
    public void onTradeDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        TradeSession session = sessionsByPlayer.get(player.getUniqueId());
        if (session == null) {
            return;
        }

        if (!event.getView().getTitle().startsWith(GUI_TITLE_PREFIX)) {
            return;
        }

        int topSize = event.getView().getTopInventory().getSize();
        boolean touchesTop = event.getRawSlots().stream().anyMatch(slot -> slot < topSize);
        if (!touchesTop) {
            return;
        }

        event.setCancelled(true);
    }

    /**
     * Left-click adds 100 and right-click removes 100, and shift makes the step 1000. The result
     * is clamped between zero and the player's current balance.
     */
    private void adjustCoins(TradeSession session, Player player, boolean isLeft, boolean rightClick, boolean shift) {
        long delta = shift ? 1_000L : 100L;
        if (rightClick) {
            delta = -delta;
        }

        // The balance is cast to long. For example, with a balance of 250, an offer of 200 and a
        // left-click, 300 is clamped to 250. A negative balance clamps the offer to 0, because the
        // outer max is applied last.
        long maxCoins = (long) economyManager.getBalance(player.getUniqueId());
        long current = isLeft ? session.leftCoins : session.rightCoins;
        long newAmount = Math.max(0L, Math.min(maxCoins, current + delta));

        if (isLeft) {
            session.leftCoins = newAmount;
        } else {
            session.rightCoins = newAmount;
        }

        // The other side must confirm again after any coin change.
        session.leftConfirmed = false;
        session.rightConfirmed = false;
        renderTradeGui(session);
        player.sendMessage(ChatColor.YELLOW + "Coin offer set to " + ChatColor.GOLD + newAmount + ChatColor.YELLOW + " coins.");
    }

    /**
     * Flips the clicker's own confirmation, and finishes the trade as soon as both flags are true.
     */
    private void toggleConfirm(TradeSession session, Player player, int slot) {
        boolean isLeft = session.leftPlayer.equals(player.getUniqueId());
        if ((isLeft && slot != LEFT_CONFIRM_SLOT) || (!isLeft && slot != RIGHT_CONFIRM_SLOT)) {
            return;
        }

        if (isLeft) {
            session.leftConfirmed = !session.leftConfirmed;
        } else {
            session.rightConfirmed = !session.rightConfirmed;
        }

        // Redrawn first, so the dyes show the new state even if completion then cancels the trade.
        renderTradeGui(session);
        if (session.leftConfirmed && session.rightConfirmed) {
            completeTrade(session);
        }
    }

    /**
     * Checks again that both players are online and can afford their coin offer, because balances
     * may have changed since the offer was set. Only then does it move items and coins, log the
     * trade, and close the view.
     */
    private void completeTrade(TradeSession session) {
        Player left = Bukkit.getPlayer(session.leftPlayer);
        Player right = Bukkit.getPlayer(session.rightPlayer);
        if (left == null || right == null) {
            cancelTrade(session, ChatColor.RED + "Trade cancelled because a player went offline.");
            return;
        }

        // A zero offer skips the balance check. A shortfall cancels the trade, which returns all
        // items to their owners.
        if (session.leftCoins > 0L && economyManager.getBalance(left.getUniqueId()) < session.leftCoins) {
            left.sendMessage(ChatColor.RED + "Trade cancelled: you cannot afford your coin offer of " + session.leftCoins + ".");
            right.sendMessage(ChatColor.RED + "Trade cancelled: " + left.getName() + " cannot afford their coin offer.");
            cancelTrade(session, ChatColor.RED + "Trade cancelled due to insufficient funds.");
            return;
        }

        if (session.rightCoins > 0L && economyManager.getBalance(right.getUniqueId()) < session.rightCoins) {
            right.sendMessage(ChatColor.RED + "Trade cancelled: you cannot afford your coin offer of " + session.rightCoins + ".");
            left.sendMessage(ChatColor.RED + "Trade cancelled: " + right.getName() + " cannot afford their coin offer.");
            cancelTrade(session, ChatColor.RED + "Trade cancelled due to insufficient funds.");
            return;
        }

        // Snapshots are taken before transferOffer, because the transfer empties these slots and
        // the logger needs what each side gave.
        List<ItemStack> leftOffered = snapshotSlots(session.inventory, LEFT_OFFER_SLOTS);
        List<ItemStack> rightOffered = snapshotSlots(session.inventory, RIGHT_OFFER_SLOTS);

        // Left offers go to the right player and right offers go to the left player.
        transferOffer(session.inventory, LEFT_OFFER_SLOTS, right);
        transferOffer(session.inventory, RIGHT_OFFER_SLOTS, left);

        // Coins move as a withdraw followed by a deposit of the same amount, so the total is
        // unchanged.
        if (session.leftCoins > 0L) {
            economyManager.withdraw(left.getUniqueId(), session.leftCoins);
            economyManager.deposit(right.getUniqueId(), session.leftCoins);
        }

        if (session.rightCoins > 0L) {
            economyManager.withdraw(right.getUniqueId(), session.rightCoins);
            economyManager.deposit(left.getUniqueId(), session.rightCoins);
        }

        tradeLogger.log(left.getUniqueId(), left.getName(), right.getUniqueId(), right.getName(),
                leftOffered, rightOffered, session.leftCoins, session.rightCoins);

        // Marked completed and flagged for closing before closeInventory, so the close events that
        // fire do not cancel a finished trade.
        session.completed = true;
        closingForCompletion.add(session.leftPlayer);
        closingForCompletion.add(session.rightPlayer);
        left.closeInventory();
        right.closeInventory();
        // The session is removed only after both views are closed, while onTradeClose can still
        // find it.
        cleanupSession(session);

        left.sendMessage(ChatColor.GREEN + "Trade completed successfully.");
        right.sendMessage(ChatColor.GREEN + "Trade completed successfully.");
    }

    /**
     * Gives every non-empty slot to the receiver. Anything that does not fit is dropped at the
     * receiver's location, so no item is lost.
     */
    private void transferOffer(Inventory inv, int[] fromSlots, Player receiver) {
        for (int slot : fromSlots) {
            ItemStack item = inv.getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }

            // A clone is added and the slot is then cleared, so the item ends up either in the
            // receiver's inventory or on the ground.
            Map<Integer, ItemStack> leftovers = receiver.getInventory().addItem(item.clone());
            inv.setItem(slot, null);
            if (!leftovers.isEmpty()) {
                for (ItemStack leftover : leftovers.values()) {
                    receiver.getWorld().dropItemNaturally(receiver.getLocation(), leftover);
                }
            }
        }
    }

    /**
     * Shared by the cancel button, close, quit, offline and insufficient-funds paths. It returns
     * each online player's own offers and then ends the session for both.
     */
    private void cancelTrade(TradeSession session, String reason) {
        Player left = Bukkit.getPlayer(session.leftPlayer);
        Player right = Bukkit.getPlayer(session.rightPlayer);

        if (left != null) {
            returnItems(session.inventory, LEFT_OFFER_SLOTS, left);
        }
        if (right != null) {
            returnItems(session.inventory, RIGHT_OFFER_SLOTS, right);
        }

        // Set before closing the views, so the onTradeClose triggered by closeInventory sees a
        // finished session.
        session.completed = true;
        if (left != null) {
            closingForCompletion.add(left.getUniqueId());
            left.closeInventory();
            left.sendMessage(reason);
        }
        if (right != null) {
            closingForCompletion.add(right.getUniqueId());
            right.closeInventory();
            right.sendMessage(reason);
        }
        cleanupSession(session);
    }

    /**
     * Does the same add-then-drop overflow as transferOffer, but back to the item's owner.
     */
    private void returnItems(Inventory inv, int[] slots, Player owner) {
        for (int slot : slots) {
            ItemStack item = inv.getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            Map<Integer, ItemStack> leftovers = owner.getInventory().addItem(item.clone());
            inv.setItem(slot, null);
            if (!leftovers.isEmpty()) {
                for (ItemStack leftover : leftovers.values()) {
                    owner.getWorld().dropItemNaturally(owner.getLocation(), leftover);
                }
            }
        }
    }

    /**
     * Closing the trade view by hand cancels the trade for both players.
     */
    @EventHandler
    public void onTradeClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        TradeSession session = sessionsByPlayer.get(player.getUniqueId());
        if (session == null) {
            return;
        }

        if (!event.getView().getTitle().startsWith(GUI_TITLE_PREFIX)) {
            return;
        }

        // Closes that the code itself started are ignored once, and remove both tests and clears
        // the flag.
        if (closingForCompletion.remove(player.getUniqueId())) {
            return;
        }

        if (!session.completed) {
            cancelTrade(session, ChatColor.RED + player.getName() + " closed the trade.");
        }
    }

    /**
     * Drops every request the leaving player sent or received, and cancels any open trade they
     * were in.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Removes entries where the leaving player was the requester. The next line removes the
        // one where they were the target.
        pendingRequests.entrySet().removeIf(e -> e.getValue().equals(uuid));
        pendingRequests.remove(uuid);

        TradeSession session = sessionsByPlayer.get(uuid);
        if (session != null && !session.completed) {
            cancelTrade(session, ChatColor.RED + event.getPlayer().getName() + " left the server. Trade cancelled.");
        }
    }

    /**
     * The first argument offers accept, deny and all online names, filtered case-insensitively by
     * prefix. A name is listed only once even if it appears twice.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> options = new ArrayList<>(List.of("accept", "deny"));
            options.addAll(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList());
            return options.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .distinct()
                    .collect(Collectors.toList());
        }

        // For accept or deny, the only suggestion is the one stored requester, if they are still
        // online.
        if (args.length == 2 && (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("deny")) && sender instanceof Player player) {
            UUID requester = pendingRequests.get(player.getUniqueId());
            if (requester == null) {
                return List.of();
            }
            Player reqPlayer = Bukkit.getPlayer(requester);
            if (reqPlayer == null) {
                return List.of();
            }
            return List.of(reqPlayer.getName()).stream()
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        return List.of();
    }

    /**
     * Walks the player's offer slots in order. It merges into a matching stack that has room, or
     * puts the rest of the stack into the first empty slot. The stack's amount is reduced in
     * place, so on a false return it holds what did not fit.
     */
    private boolean moveToOwnOfferSlots(TradeSession session, Player player, ItemStack stack) {
        int[] slots = session.leftPlayer.equals(player.getUniqueId()) ? LEFT_OFFER_SLOTS : RIGHT_OFFER_SLOTS;
        Inventory inv = session.inventory;

        for (int slot : slots) {
            ItemStack existing = inv.getItem(slot);
            // An empty slot takes the whole remaining stack, even if a matching part-stack sits in
            // a later slot.
            if (existing == null || existing.getType() == Material.AIR) {
                inv.setItem(slot, stack);
                return true;
            }

            // For example, with 50 of an item already in a slot (max 64) and a stack of 40, room
            // is 14. So 14 are merged and 26 carry on to the next slot.
            if (existing.isSimilar(stack) && existing.getAmount() < existing.getMaxStackSize()) {
                int room = existing.getMaxStackSize() - existing.getAmount();
                int move = Math.min(room, stack.getAmount());
                existing.setAmount(existing.getAmount() + move);
                stack.setAmount(stack.getAmount() - move);
                if (stack.getAmount() <= 0) {
                    return true;
                }
            }
        }

        // Reached only when every slot was full or held a different item.
        return stack.getAmount() <= 0;
    }

    private boolean isOfferSlot(int slot) {
        return contains(LEFT_OFFER_SLOTS, slot) || contains(RIGHT_OFFER_SLOTS, slot);
    }

    /**
     * A linear scan, which is fine for the nine-element slot arrays.
     */
    private boolean contains(int[] arr, int value) {
        for (int v : arr) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a lime dye when the player has confirmed and a red dye when not.
     */
    private ItemStack makeConfirmItem(String name, boolean confirmed) {
        Material mat = confirmed ? Material.LIME_DYE : Material.RED_DYE;
        String state = confirmed ? ChatColor.GREEN + "CONFIRMED" : ChatColor.RED + "NOT READY";
        return makeItem(mat, ChatColor.YELLOW + name + " " + ChatColor.GRAY + "(" + state + ChatColor.GRAY + ")",
                Arrays.asList(ChatColor.GRAY + "Click to toggle confirm."));
    }

    private ItemStack makeCoinItem(String ownerName, long coins) {
        // One ingot per 100 coins, capped at 64 and never below 1. For example, 250 coins gives 2
        // ingots, 0 gives 1, and 10000 gives 64.
        ItemStack item = new ItemStack(Material.GOLD_INGOT, Math.max(1, (int) Math.min(64L, coins / 100L)));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + ownerName + "'s Coin Offer: " + ChatColor.YELLOW + coins);
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Left-click: +100",
                    ChatColor.GRAY + "Right-click: -100",
                    ChatColor.GRAY + "Shift+click: ±1000",
                    ChatColor.GRAY + "Max: your current balance"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Returns clones of the non-air items in the given slots, so later changes to the inventory do
     * not alter the list.
     */
    private List<ItemStack> snapshotSlots(Inventory inv, int[] slots) {
        List<ItemStack> result = new ArrayList<>();
        for (int slot : slots) {
            ItemStack item = inv.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                result.add(item.clone());
            }
        }
        return result;
    }

    /**
     * Lore is set only when one is given, and a null lore leaves the item with none.
     */
    private ItemStack makeItem(Material material, String displayName, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            if (lore != null) {
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Removes both players' entries, after which they can start or accept new trades.
     */
    private void cleanupSession(TradeSession session) {
        sessionsByPlayer.remove(session.leftPlayer);
        sessionsByPlayer.remove(session.rightPlayer);
    }

    /**
     * Holds the state of one trade, shared by both participants through sessionsByPlayer.
     */
    private static class TradeSession {
        private final UUID leftPlayer;
        private final UUID rightPlayer;
        private final Inventory inventory;
        /**
         * Each flag is cleared whenever either offer changes, and both must be true at once for
         * completeTrade to run.
         */
        private boolean leftConfirmed;
        private boolean rightConfirmed;
        /**
         * Set on completion or cancellation, so later close and quit events do not cancel again.
         */
        private boolean completed;
        /**
         * Coin offers are kept between 0 and the owner's balance by adjustCoins, and are checked
         * again against the balance in completeTrade.
         */
        private long leftCoins;
        private long rightCoins;

        private TradeSession(UUID leftPlayer, UUID rightPlayer, Inventory inventory) {
            this.leftPlayer = leftPlayer;
            this.rightPlayer = rightPlayer;
            this.inventory = inventory;
            this.leftConfirmed = false;
            this.rightConfirmed = false;
            this.completed = false;
            this.leftCoins = 0L;
            this.rightCoins = 0L;
        }
    }
}
