/*
 * Tests coinflip challenges, the settings menu, the sidebar toggle and bounties by typing commands
 * and clicking menus as alice (op) and bob, then checking balances and chat replies. Each player
 * starts at $1,000, as the balance checks show. bal reads balances straight from the plugin's
 * EconomyManager. top reads the material in a slot of alice's open top inventory.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import com.jaltetia.manager.EconomyManager;

import standin.StandInPlayer;

class CoinflipSettingsBountyTest extends PluginTestBase {

    private double bal(StandInPlayer p) {
        return plugin.getEconomyManager().getBalance(p.getUniqueId());
    }

    private Material top(int slot) {
        // This throws on an empty slot, so empty slots are checked with assertNull instead of
        // through this helper.
        return alice.getOpenInventory().getTopInventory().getItem(slot).getType();
    }

    @Test
    void acceptedCoinflipMovesTheAmountToOneOfTheTwo() {
        type(alice, "/coinflip bob 100");
        assertTrue(told(bob).contains("alice challenges you to a coinflip for $100.00"));
        // type clears only the messages of the player who types, so alice's challenge confirmation
        // must be cleared by hand before bob accepts.
        alice.clearMessages();
        type(bob, "/coinflip accept alice");
        // The sum stays at 2000, so money only moves between the two players. The second check
        // shows the winner gains exactly the stake: alice ends at 1100 or 900.
        assertEquals(2000, bal(alice) + bal(bob));
        assertEquals(100, Math.abs(bal(alice) - 1000));
        assertTrue(told(alice).contains("coinflip against bob"));
        assertTrue(told(bob).contains("coinflip against alice"));
    }

    @Test
    void coinflipRefusalsDenyAndQuit() {
        EconomyManager eco = plugin.getEconomyManager();
        type(alice, "/coinflip alice 5");
        assertEquals("You cannot coinflip yourself.", told(alice));
        type(alice, "/coinflip bob x");
        assertEquals("The amount must be a positive number.", told(alice));
        type(alice, "/coinflip bob 1001");
        assertEquals("You do not have $1,001.00.", told(alice));
        type(alice, "/coinflip zed 5");
        assertEquals("Player 'zed' is not online.", told(alice));
        // Setting bob's balance to 50 makes a 100 challenge fail on the target's funds. No
        // challenge is stored, so the accept below finds none.
        eco.setBalance(bob.getUniqueId(), 50);
        type(alice, "/coinflip bob 100");
        assertTrue(told(alice).contains("bob cannot afford"));
        type(bob, "/coinflip accept alice");
        assertTrue(told(bob).contains("no coinflip challenge"));

        type(alice, "/coinflip bob 10");
        // A deny removes the pending challenge, so accepting it afterwards finds nothing.
        type(bob, "/coinflip deny alice");
        assertTrue(told(alice).contains("bob denied"));
        type(bob, "/coinflip accept alice");
        assertTrue(told(bob).contains("no coinflip challenge"));

        type(alice, "/coinflip bob 10");
        // Quitting drops the pending challenge. bob is reassigned because the rejoined player is a
        // new object. The final balances of 1000 and 50 show that no refused, denied or dropped
        // challenge took a stake.
        server.quit("bob");
        bob = server.join("bob");
        type(bob, "/coinflip accept alice");
        assertTrue(told(bob).contains("no coinflip challenge"));
        assertEquals(1000, bal(alice));
        assertEquals(50, bal(bob));
    }

    @Test
    void settingsMenuTogglesKeepsItsItemsAndGuardsTpaAndTrade() throws Exception {
        type(alice, "/settings");
        // Every toggle starts enabled (lime), and slot 12 between the toggles is left empty.
        for (int slot : new int[] {10, 11, 14, 15, 16}) assertEquals(Material.LIME_DYE, top(slot));
        assertNull(alice.getOpenInventory().getTopInventory().getItem(12));
        // A left click and a shift-left click both toggle a setting. The cursor and
        // player-inventory checks show that neither click lets the dye leave the menu.
        server.click(alice, 10, ClickType.LEFT);
        server.click(alice, 11, ClickType.SHIFT_LEFT);
        assertEquals(Material.GRAY_DYE, top(10));
        assertEquals(Material.GRAY_DYE, top(11));
        assertEquals(Material.AIR, alice.getItemOnCursor().getType());
        assertNull(alice.getInventory().getItem(0));
        // A toggle writes settings.yml immediately. The two toggled slots map to allow-tpa and
        // allow-trade.
        String yml = Files.readString(Path.of(plugin.getDataFolder().getPath(), "settings.yml"));
        assertTrue(yml.contains("allow-tpa: false") && yml.contains("allow-trade: false"), yml);

        type(bob, "/tpa alice");
        assertTrue(told(bob).contains("alice has TPA requests disabled"));
        type(bob, "/trade alice");
        assertTrue(told(bob).contains("alice has trade requests disabled"));
    }

    @Test
    void scoreboardToggleHidesAndRestoresTheSidebar() {
        type(bob, "/settings");
        server.click(bob, 14, ClickType.LEFT);
        // The 40 ticks give the sidebar time to update. An empty list means the sidebar is hidden,
        // and a second click brings it back with the player line at index 1.
        server.tick(40);
        assertEquals(List.of(), bob.sidebar());
        server.click(bob, 14, ClickType.LEFT);
        server.tick(40);
        assertEquals("Player: bob", bob.sidebar().get(1));
    }

    @Test
    void bountiesAddUpListHighestFirstAndPayTheKiller() {
        StandInPlayer carol = server.join("carol");
        type(alice, "/bounty carol 10");
        // Bounties on the same target add up: 200 + 50 = 250 on bob. alice pays every bounty up
        // front: 1000 − 10 − 200 − 50 = 740.
        type(alice, "/bounty bob 200");
        type(alice, "/bounty bob 50");
        assertTrue(told(alice).contains("Total: $250.00"));
        assertEquals(740, bal(alice));
        type(bob, "/bounties");
        // The list is ordered by amount, highest first.
        assertEquals("Bounties:\n#1 bob - $250.00\n#2 carol - $10.00", told(bob));

        // carol deals bob 100 damage. She collects his whole $250 bounty (1000 + 250 = 1250), and
        // his entry leaves the list.
        server.hit(carol, bob, 100);
        assertEquals(1250, bal(carol));
        type(bob, "/bounties");
        assertEquals("Bounties:\n#1 carol - $10.00", told(bob));
    }

    @Test
    void bountyRefusesShortBalanceBadAmountsAndUnknownPlayers() {
        type(bob, "/bounties");
        assertTrue(told(bob).contains("no active bounties"));
        // None of the three refusals charges alice or creates a bounty, so the list stays empty.
        type(alice, "/bounty bob 1001");
        assertEquals("You do not have $1,001.00.", told(alice));
        type(alice, "/bounty bob 0");
        assertEquals("The amount must be a positive number.", told(alice));
        type(alice, "/bounty zed 5");
        assertEquals("Player 'zed' is not online.", told(alice));
        assertEquals(1000, bal(alice));
        type(bob, "/bounties");
        assertTrue(told(bob).contains("no active bounties"));
    }
}
