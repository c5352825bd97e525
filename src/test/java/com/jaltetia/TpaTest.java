/*
 * Tests teleport requests. /tpa asks to go to a player and /tpahere asks that player to come, and
 * the target answers with /tpaccept or /tpdeny, either by name or, with several pending, through a
 * "TPA Requests" menu. An accepted request waits 60 ticks, three seconds at 20 ticks a second, and
 * moving in that wait cancels it. Unanswered requests expire after 600 ticks, and a denied sender
 * must wait out a cooldown. at() turns a position into "x z" text so one assertion checks both
 * coordinates.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class TpaTest extends PluginTestBase {

    private static String at(StandInPlayer p) {
        return p.getLocation().getX() + " " + p.getLocation().getZ();
    }

    @Test
    void acceptedTpaTeleportsAfterThreeSeconds() {
        server.move(alice, 10.5, 64, 10.5, null);
        type(bob, "/tpa alice");
        assertTrue(told(alice).contains("bob wants to teleport to you."), told(alice));
        type(alice, "/tpaccept");
        // 59 ticks leave bob in place and the 60th moves him, so the delay is exactly 60 ticks.
        server.tick(59);
        assertEquals("0.5 0.5", at(bob));
        server.tick(1);
        assertEquals("10.5 10.5", at(bob));
        assertTrue(alice.messages().contains("bob has arrived."), told(alice));
    }

    @Test
    void tpahereMovesTheAcceptorAndMovingCancels() {
        // /tpahere makes alice, the acceptor, the traveller. Her move 20 ticks into the wait
        // cancels it, and she stays where she walked.
        server.move(bob, 5.5, 64, 5.5, null);
        type(bob, "/tpahere alice");
        type(alice, "/tpaccept");
        server.tick(20);
        server.move(alice, 2.5, 64, 0.5, null);
        server.tick(60);
        assertTrue(told(alice).contains("Teleport cancelled — you moved!"), told(alice));
        assertEquals("2.5 0.5", at(alice));
        assertEquals("5.5 5.5", at(bob));
        type(alice, "/tpa bob");
        type(bob, "/tpaccept");
        // The same x and z in another world still counts as moving, so the check compares worlds
        // as well.
        server.move(alice, 2.5, 64, 0.5, "world_nether");
        server.tick(60);
        assertEquals("Teleport cancelled — you moved!", alice.lastMessage());
        assertEquals("world_nether", alice.getWorld().getName());
    }

    @Test
    void queueMenuDenyCooldownAndExpiry() {
        StandInPlayer carol = server.join("carol");
        StandInPlayer dave = server.join("dave");
        type(bob, "/tpa alice");
        type(carol, "/tpahere alice");
        // With two requests pending, /tpaccept opens the menu. Slot 1 holds carol's request, the
        // second one sent, and a bare /tpdeny then denies the one left.
        type(alice, "/tpaccept");
        assertEquals("TPA Requests", TradeTest.title(alice));
        server.click(alice, 1, ClickType.LEFT);
        assertTrue(told(carol).contains("alice accepted your TPA-HERE request."), told(carol));
        type(alice, "/tpdeny");
        assertEquals("Denied 1 TPA request(s).", told(alice));
        assertTrue(bob.messages().contains("alice denied your TPA request."), told(bob));
        // bob was just denied, so his new request meets the cooldown.
        type(bob, "/tpa alice");
        assertTrue(told(bob).startsWith("Please wait 1"), told(bob));
        type(bob, "/tpa bob");
        assertTrue(told(bob).contains("yourself"), told(bob));
        type(dave, "/tpa nobody");
        assertEquals("Player not found.", told(dave));
        type(dave, "/tpa alice");
        // 600 ticks (30 s) pass unanswered, so dave's request expires and alice has nothing
        // pending.
        server.tick(600);
        assertTrue(told(dave).contains("Your TPA request to alice expired."), told(dave));
        type(alice, "/tpaccept");
        assertEquals("You have no pending TPA requests.", told(alice));
    }

    @Test
    void queueMenuAcceptsOnlyTheClickedShownRequest() {
        StandInPlayer carol = server.join("carol");
        type(bob, "/tpa alice");
        type(carol, "/tpa alice");
        type(alice, "/tpaccept");
        // The extra player head and the click at slot 9 check that a head which is not a request
        // entry accepts nothing.
        server.give(alice, Material.PLAYER_HEAD, 1);
        server.click(alice, 9, ClickType.LEFT);
        // Denying bob by name leaves his old entry shown at slot 0. Clicking it must report the
        // request gone and must not accept carol's instead.
        type(alice, "/tpdeny bob");
        server.click(alice, 0, ClickType.LEFT);
        assertEquals("That request is no longer pending.", alice.lastMessage());
        assertFalse(String.join("\n", carol.messages()).contains("Teleporting"), String.join("\n", carol.messages()));
        type(alice, "/tpaccept carol");
        assertEquals("Accepted carol's TPA request.", told(alice));
    }

    @Test
    void aRepeatedRequestKeepsItsOwnThirtySeconds() {
        type(alice, "/tpa bob");
        type(bob, "/tpdeny alice");
        // The 15 s cooldown counts the clock, so this wait is paced.
        server.waitSeconds(15.05);
        type(alice, "/tpa bob");
        server.tick(320);
        type(bob, "/tpaccept alice");
        assertEquals("Accepted alice's TPA request.", told(bob));
    }
}
