/*
 * Tests crates and the auction house. Ops define crates and key prices; the crate shop sells a key
 * and opens it into one reward; auction listings are bought from the /ah menu. makeGems gives
 * alice 3 diamonds and 5 iron ingots, turns them into the gems crate and prices its key at $50.
 * bobsShopIcon opens the crate shop as bob and returns its first slot. Several tests restart the
 * server to show that crates and listings persist. Item counts use EconomyTest.count.
 */
package com.jaltetia;

import static com.jaltetia.EconomyTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CrateAuctionTest extends PluginTestBase {

    double bal(StandInPlayer p) {
        return plugin.getEconomyManager().getBalance(p.getUniqueId());
    }

    void makeGems() {
        server.give(alice, Material.DIAMOND, 3);
        server.give(alice, Material.IRON_INGOT, 5);
        type(alice, "/setcrate gems");
        type(alice, "/setkeyprice gems 50");
    }

    ItemStack bobsShopIcon() {
        type(bob, "/crateshop");
        return bob.getOpenInventory().getTopInventory().getItem(0);
    }

    @Test
    void setCrateAndKeyPriceAreForOpsOnly() {
        makeGems();
        // Tab completion shows ops the existing crate names and shows non-ops nothing.
        assertEquals(List.of("gems"), server.tab(alice, "/setcrate g"));
        server.give(bob, Material.DIRT, 1);
        type(bob, "/setcrate junk");
        // Both of bob's commands are refused. The icon's lore still shows $50.00, and slot 1 stays
        // empty, so no junk crate was created.
        type(bob, "/setkeyprice gems 1");
        assertTrue(told(bob).contains("permission"));
        assertEquals(List.of(), server.tab(bob, "/setcrate "));
        ItemStack icon = bobsShopIcon();
        assertTrue(icon.getItemMeta().getLore().get(0).endsWith("$50.00"));
        assertNull(bob.getOpenInventory().getTopInventory().getItem(1));
    }

    @Test
    void crateShopSellsAKeyAfterARestartAndKeepsItsItems() {
        makeGems();
        restart();
        bobsShopIcon();
        server.click(bob, 0, ClickType.LEFT);
        // One left click buys and opens one key: 1000 − 50 = 950. Exactly one reward stack
        // arrives, either the 3 diamonds or the 5 iron ingots.
        assertEquals(950, bal(bob));
        int got = count(bob, Material.DIAMOND) + count(bob, Material.IRON_INGOT);
        assertTrue(got == 3 || got == 5, "one reward");

        // 49 is one below the key price, so the purchase is refused with no charge and no new
        // items.
        plugin.getEconomyManager().setBalance(bob.getUniqueId(), 49);
        bob.clearMessages();
        server.click(bob, 0, ClickType.SHIFT_LEFT);
        assertEquals(49, bal(bob));
        assertEquals(got, count(bob, Material.DIAMOND) + count(bob, Material.IRON_INGOT));
        assertTrue(told(bob).contains("Not enough money"));
        // Nothing comes out of the shop, nor goes into it.
        server.click(bob, 9, ClickType.SHIFT_LEFT);
        assertEquals(Material.CHEST, bob.getOpenInventory().getTopInventory().getItem(0).getType());
        assertNull(bob.getOpenInventory().getTopInventory().getItem(1));
        assertEquals(Material.AIR, bob.getItemOnCursor().getType());
    }

    @Test
    void auctionListingSurvivesARestartAndSells() {
        server.give(alice, Material.GOLD_INGOT, 7);
        // The whole stack in the main hand is listed at $30 and leaves the hand.
        type(alice, "/ah sell 30");
        assertEquals(Material.AIR, alice.getInventory().getItemInMainHand().getType());
        restart();
        type(bob, "/ah");
        List<String> lore = bob.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore();
        // The lore names the seller, and its third line carries the price.
        assertTrue(lore.contains("§7Seller: §falice") && lore.get(2).endsWith("$30.00"), lore.toString());
        server.click(bob, 0, ClickType.LEFT);
        assertEquals(7, count(bob, Material.GOLD_INGOT));
        // The price moves from buyer to seller: 1000 − 30 and 1000 + 30.
        assertEquals(970, bal(bob));
        assertEquals(1030, bal(alice));
    }

    @Test
    void auctionPurchaseThatDoesNotFitIsDropped() {
        server.give(alice, Material.GOLD_INGOT, 7);
        type(alice, "/ah sell 30");
        // 36 × 64 sticks fill every player slot. The bought gold cannot fit, so it is dropped as
        // an item entity while bob is still charged.
        server.give(bob, Material.STICK, 36 * 64);
        type(bob, "/ah");
        server.click(bob, 0, ClickType.LEFT);
        assertEquals(970, bal(bob));
        assertTrue(server.entities().contains("item GOLD_INGOT x7"), server.entities());
    }

    @Test
    void aStaleAuctionViewBuysNothing() {
        StandInPlayer carol = server.join("carol");
        server.give(alice, Material.DIAMOND, 4);
        type(alice, "/ah sell 150");
        server.give(alice, Material.EMERALD, 8);
        type(alice, "/ah sell 30");
        type(bob, "/ah");
        type(carol, "/ah");
        // carol buys the first listing while bob's menu still shows the old layout. bob's click on
        // the same slot is refused instead of buying the listing that has moved into slot 0. His
        // menu then shows the emerald listing there.
        server.click(carol, 0, ClickType.LEFT);
        server.click(bob, 0, ClickType.LEFT);
        assertEquals("That listing is no longer available.", told(bob));
        assertEquals(1000, bal(bob));
        assertEquals(0, count(bob, Material.EMERALD));
        assertEquals(Material.EMERALD, bob.getOpenInventory().getTopInventory().getItem(0).getType());
    }

    @Test
    void auctionRefusesBadPricesAndOwnListing() {
        server.give(alice, Material.GOLD_INGOT, 7);
        // A missing, zero or non-numeric price gets a usage or price message and leaves all 7
        // ingots in hand.
        for (String line : List.of("/ah sell", "/ah sell 0", "/ah sell abc")) {
            type(alice, line);
            assertTrue(told(alice).contains("Usage") || told(alice).contains("Price"), line);
            assertEquals(7, alice.getInventory().getItemInMainHand().getAmount(), line);
        }
        type(alice, "/ah sell 30");
        type(alice, "/ah");
        // A seller cannot buy their own listing. Balance, inventory and listing all stay as they
        // were.
        server.click(alice, 0, ClickType.LEFT);
        assertTrue(told(alice).contains("cannot buy your own"));
        assertEquals(1000, bal(alice));
        assertEquals(0, count(alice, Material.GOLD_INGOT));
        assertEquals(Material.GOLD_INGOT, alice.getOpenInventory().getTopInventory().getItem(0).getType());
    }
}
