/*
 * Tests trading between players. /trade name sends a request, and /trade accept name opens a
 * shared "Trade: alice <-> bob" view where each side puts items and coins in its own half and
 * confirms. Once both have confirmed, items and coins swap, both views close back to "Crafting",
 * and the trade is written to trade-log.yml. /traderollback reads that log to undo a trade.
 * Changing an offer clears the other side's confirmation, and closing the view ends the trade for
 * both and returns the items. TpaTest uses title as well.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class TradeTest extends PluginTestBase {

    /**
     * Sums stack sizes of one material over every slot, skipping empty (null) slots, so split
     * stacks count together.
     */
    static int count(StandInPlayer p, Material m) {
        return Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull)
                .filter(s -> s.getType() == m).mapToInt(s -> s.getAmount()).sum();
    }

    /**
     * Strips colour codes so titles compare as plain text.
     */
    static String title(StandInPlayer p) {
        return ChatColor.stripColor(p.getOpenInventory().getTitle());
    }

    private double balance(StandInPlayer p) {
        return plugin.getEconomyManager().getBalance(p.getUniqueId());
    }

    private void openTrade() {
        // Setup: alice gets 5 diamonds and bob 3 emeralds, then she asks and he accepts.
        server.give(alice, Material.DIAMOND, 5);
        server.give(bob, Material.EMERALD, 3);
        type(alice, "/trade bob");
        type(bob, "/trade accept alice");
    }

    /** alice offers her diamonds and 100 coins, bob (by shift-click) his emeralds; both confirm. */
    private void trade() {
        openTrade();
        // From the tests here: slots 10 to 12 are alice's offer and 14 is bob's, 38 is alice's
        // confirm and 42 bob's, 54 picks up the player's own items, and 47 adds the coins.
        server.click(alice, 54, ClickType.LEFT);
        server.click(alice, 10, ClickType.LEFT);
        server.click(alice, 47, ClickType.LEFT);
        server.click(bob, 54, ClickType.SHIFT_LEFT);
        server.click(alice, 38, ClickType.LEFT);
        server.click(bob, 42, ClickType.LEFT);
    }

    @Test
    void confirmedTradeSwapsItemsAndCoinsAndIsLogged() throws Exception {
        // Balances are read first rather than assumed; alice ends 100 lower and bob 100 higher.
        double a = balance(alice), b = balance(bob);
        trade();
        assertTrue(bob.messages().contains("Trade completed successfully."), told(bob));
        assertEquals(3, count(alice, Material.EMERALD));
        assertEquals(0, count(alice, Material.DIAMOND));
        assertEquals(5, count(bob, Material.DIAMOND));
        assertEquals(0, count(bob, Material.EMERALD));
        assertEquals(a - 100, balance(alice));
        assertEquals(b + 100, balance(bob));
        assertEquals("Crafting", title(alice));
        assertEquals("Crafting", title(bob));
        String log = Files.readString(new File(plugin.getDataFolder(), "trade-log.yml").toPath());
        assertTrue(log.contains("DIAMOND") && log.contains("EMERALD") && log.contains("coins: 100"), log);
    }

    @Test
    void otherSideIsRefusedConfirmResetsAndClosingReturnsItems() {
        openTrade();
        assertEquals("Trade: alice <-> bob", title(bob));
        // bob picks up his emeralds and tries alice's side by a click at 10 and a drag over 11 and
        // 12. Both are refused, so those slots stay empty and all 3 emeralds stay on his cursor
        // until he places them at 14.
        server.click(bob, 54, ClickType.LEFT);
        server.click(bob, 10, ClickType.LEFT);
        server.drag(bob, 11, 12);
        assertNull(bob.getOpenInventory().getTopInventory().getItem(10));
        assertNull(bob.getOpenInventory().getTopInventory().getItem(11));
        assertEquals(3, bob.getItemOnCursor().getAmount());
        server.click(bob, 14, ClickType.LEFT);
        server.click(alice, 54, ClickType.SHIFT_LEFT);
        assertEquals(Material.DIAMOND, alice.getOpenInventory().getTopInventory().getItem(10).getType());
        // alice confirms, bob changes his offer: alice must confirm again
        server.click(alice, 38, ClickType.LEFT);
        // Two clicks at 14 lift bob's emeralds and put them back, which counts as a change even
        // though the offer ends the same.
        server.click(bob, 14, ClickType.LEFT);
        server.click(bob, 14, ClickType.LEFT);
        // bob confirms at 42 and presses alice's button at 38, which does not confirm for her. Had
        // her earlier confirm survived, both confirms would have closed the view.
        server.click(bob, 42, ClickType.LEFT);
        server.click(bob, 38, ClickType.LEFT);
        assertEquals("Trade: alice <-> bob", title(alice));
        // Closing from one side ends the trade for both and hands each side back what it offered.
        server.close(alice);
        assertTrue(bob.messages().contains("alice closed the trade."), told(bob));
        assertEquals("Crafting", title(bob));
        assertEquals(5, count(alice, Material.DIAMOND));
        assertEquals(3, count(bob, Material.EMERALD));
    }

    @Test
    void pickerSendsRequestsAndBadRequestsAreRefused() {
        // With no name, /trade opens a picker of online players. Slot 0 is bob, the only other
        // player, and clicking it sends him a request.
        type(alice, "/trade");
        assertEquals("Trade Players", title(alice));
        server.click(alice, 0, ClickType.LEFT);
        assertTrue(told(bob).contains("alice wants to trade with you."), told(bob));
        type(alice, "/trade alice");
        assertEquals("You cannot trade with yourself.", told(alice));
        type(alice, "/trade accept bob");
        assertEquals("No pending trade request from that player.", told(alice));
        // A denied request is gone, so accepting it afterwards fails just like accepting one that
        // was never sent.
        type(bob, "/trade deny alice");
        assertTrue(told(alice).contains("bob denied your trade request."));
        type(bob, "/trade accept alice");
        assertEquals("No pending trade request from that player.", told(bob));
    }

    @Test
    void rollbackListsTradesAndGivesEachSideBackWhatItGave() {
        double a = balance(alice);
        trade();
        // With no index, the command lists the logged trades with the player, numbered from 1; one
        // trade makes 1-1 the only valid range.
        type(alice, "/traderollback bob");
        assertTrue(told(alice).contains("#1") && told(alice).contains("alice <-> bob"), told(alice));
        type(alice, "/traderollback bob 2");
        assertEquals("Index out of range (1-1).", told(alice));
        type(alice, "/traderollback nobody");
        assertEquals("Player 'nobody' not found.", told(alice));
        // bob may not roll back, and his attempt changes nothing: alice still has no diamonds.
        type(bob, "/traderollback alice 1");
        assertEquals("You do not have permission to use this command.", told(bob));
        assertEquals(0, count(alice, Material.DIAMOND));
        type(alice, "/traderollback bob 1");
        assertTrue(told(alice).contains("Rolled back trade between alice and bob"), told(alice));
        assertEquals(5, count(alice, Material.DIAMOND));
        assertEquals(3, count(bob, Material.EMERALD));
        assertEquals(a, balance(alice));
        // A second rollback of the same trade is refused and neither items nor coins move again.
        type(alice, "/traderollback bob 1");
        assertEquals("That trade was already rolled back.", told(alice));
        assertEquals(5, count(alice, Material.DIAMOND));
        assertEquals(a, balance(alice));
    }
}
