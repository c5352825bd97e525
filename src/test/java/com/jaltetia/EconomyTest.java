/*
 * Tests balances, payments, the category shop, price changes, selling and persistence through
 * commands and menu clicks. The helpers read a balance, count a material across a player's
 * inventory and read a menu title without colour codes. clickDiamond opens the shop, enters the
 * Ores page from slot 11 and clicks the DIAMOND icon in slot 3. The last test reaches the economy
 * through the server's plugin list after a restart.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltetia.manager.EconomyManager;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class EconomyTest extends PluginTestBase {

    double bal(StandInPlayer p) {
        return plugin.getEconomyManager().getBalance(p.getUniqueId());
    }

    /**
     * Sums the amounts of every matching stack, skipping empty slots. This method is static so
     * CrateAuctionTest can import it.
     */
    static int count(StandInPlayer p, Material m) {
        int n = 0;
        for (ItemStack i : p.getInventory().getContents()) if (i != null && i.getType() == m) n += i.getAmount();
        return n;
    }

    String title(StandInPlayer p) {
        return ChatColor.stripColor(p.getOpenInventory().getTitle());
    }

    /** Opens the Ores page and clicks the DIAMOND icon. */
    void clickDiamond(ClickType click) {
        type(alice, "/shop");
        server.click(alice, 11, ClickType.LEFT);
        assertEquals("Shop - Ores & Ingots - Page 1", title(alice));
        server.click(alice, 3, click);
    }

    @Test
    void balShowsStartingBalanceAndSetbalSetsIt() {
        type(bob, "/bal");
        assertEquals("Balance: $1,000.00", told(bob));
        type(alice, "/setbal bob 500");
        type(alice, "/bal bob");
        assertEquals("bob's balance: $500.00", told(alice));
        // bob is not op, so /setbal is refused and alice's balance stays at 1000.
        type(bob, "/setbal alice 5");
        assertTrue(told(bob).contains("permission"));
        assertEquals(1000, bal(alice));
    }

    @Test
    void payMovesMoneyAndTellsBoth() {
        // type clears only bob's messages, so alice's are cleared here so that only the payment
        // notice remains.
        alice.clearMessages();
        type(bob, "/pay alice 120");
        assertEquals(880, bal(bob));
        assertEquals(1120, bal(alice));
        assertEquals("You paid alice $120.00", told(bob));
        assertEquals("bob paid you $120.00", told(alice));
    }

    @Test
    void payRefusalsMoveNothing() {
        // The cases are a zero amount, a non-number, paying oneself, an offline player and one
        // cent over the balance. Each one must get a reply and move no money.
        for (String args : List.of("alice 0", "alice abc", "bob 5", "zed 5", "alice 1000.01")) {
            type(bob, "/pay " + args);
            assertFalse(told(bob).isEmpty(), args);
            assertEquals(1000, bal(bob), args);
            assertEquals(1000, bal(alice), args);
        }
    }

    @Test
    void shopBuysOneOr64AtTheShownPriceAndPages() {
        clickDiamond(ClickType.LEFT);
        // The icon shows $350.00, so one left click leaves 1000 − 350 = 650.
        assertTrue(alice.getOpenInventory().getTopInventory().getItem(3).getItemMeta().getLore().get(0).contains("$350.00"));
        assertEquals(1, count(alice, Material.DIAMOND));
        assertEquals(650, bal(alice));
        // 22400 is exactly 64 × 350, so a right click buys 64 and leaves 0. The next single
        // purchase is then refused.
        plugin.getEconomyManager().setBalance(alice.getUniqueId(), 22400);
        server.click(alice, 3, ClickType.RIGHT);
        assertEquals(65, count(alice, Material.DIAMOND));
        assertEquals(0, bal(alice));
        server.click(alice, 3, ClickType.LEFT);
        assertEquals(65, count(alice, Material.DIAMOND));
        assertTrue(told(alice).contains("Not enough money"));

        // Slot 48 followed by slot 10 reaches the Blocks category. Slot 53 moves forward a page
        // and slot 45 moves back.
        server.click(alice, 48, ClickType.LEFT);
        server.click(alice, 10, ClickType.LEFT);
        server.click(alice, 53, ClickType.LEFT);
        assertEquals("Shop - Blocks - Page 2", title(alice));
        server.click(alice, 45, ClickType.LEFT);
        assertEquals("Shop - Blocks - Page 1", title(alice));
    }

    @Test
    void pickaxesAreToolsAndAxesCombat() {
        type(alice, "/shop");
        server.click(alice, 14, ClickType.LEFT);
        assertEquals("Shop - Tools - Page 1", title(alice));
        List<Material> tools = new java.util.ArrayList<>();
        for (ItemStack i : alice.getOpenInventory().getTopInventory().getContents()) if (i != null) tools.add(i.getType());
        assertTrue(tools.contains(Material.DIAMOND_PICKAXE) && !tools.contains(Material.DIAMOND_AXE), tools.toString());
    }

    @Test
    void shopDropsWhatDoesNotFitAtTheBuyersFeet() {
        // With every slot full, the bought diamond is dropped at the buyer's feet and the buyer is
        // still charged.
        server.give(alice, Material.STICK, 36 * 64);
        clickDiamond(ClickType.LEFT);
        assertEquals(650, bal(alice));
        assertTrue(server.entities().contains("item DIAMOND x1"), server.entities());
    }

    @Test
    void setAmountChangesThePriceOfListedItemsOnly() {
        // Setting the diamond price to 10 makes one diamond cost 1000 − 990.
        type(alice, "/setamount DIAMOND 10");
        clickDiamond(ClickType.LEFT);
        assertEquals(990, bal(alice));
        assertTrue(server.tab(alice, "/setamount DIA").contains("DIAMOND"));

        // BEDROCK is not a shop item, FOO is not a material and 0 is not a positive price. Each
        // line gets a reply, and none of them changes the config.
        for (String line : List.of("/setamount BEDROCK 10", "/setamount FOO 10", "/setamount DIAMOND 0")) {
            type(alice, line);
            assertFalse(told(alice).isEmpty(), line);
        }
        type(bob, "/setamount DIAMOND 1");
        assertFalse(plugin.getConfig().contains("shop-prices.BEDROCK"));
        assertEquals(10.0, plugin.getConfig().getDouble("shop-prices.DIAMOND"));
    }

    @Test
    void sellPaysAFifthOfTheShopPriceAndReturnsUnsellable() {
        // The diamonds and bedrock are shift-clicked from the player's part of the view into the
        // sell menu. On close, the diamonds pay a fifth of 350 each (5 × 70 = 350), and the
        // unsellable bedrock goes back to alice.
        server.give(alice, Material.DIAMOND, 5);
        server.give(alice, Material.BEDROCK, 2);
        type(alice, "/sell");
        server.click(alice, 54, ClickType.SHIFT_LEFT);
        server.click(alice, 55, ClickType.SHIFT_LEFT);
        assertEquals(0, count(alice, Material.DIAMOND));
        server.close(alice);
        assertEquals(1000 + 5 * 70, bal(alice));
        assertEquals(0, count(alice, Material.DIAMOND));
        assertEquals(2, count(alice, Material.BEDROCK));
    }

    @Test
    void balancesSurviveARestartAndReachOtherPlugins() {
        type(alice, "/setbal bob 500");
        restart();
        // The economy is fetched from the server's plugin list, the way another plugin would reach
        // it. The 500 balance survived the restart, and a payment still updates it.
        EconomyManager api = ((EconomyPlugin) server.plugins().get(0)).getEconomyManager();
        assertEquals(500, api.getBalance(bob.getUniqueId()));
        type(bob, "/pay alice 100");
        assertEquals(1100, api.getBalance(alice.getUniqueId()));
    }
}
