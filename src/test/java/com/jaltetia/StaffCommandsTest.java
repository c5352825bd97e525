/*
 * Drives the staff commands /announce, /tp, /gamode, /fly, /freeze, /invsee, /sudo and /prank
 * through the simulated server of PluginTestBase. Each test types command lines as a player or
 * from the console, then checks the resulting positions, modes, flight, inventories and messages.
 * alice can run every command here. bob and carol hold the Member rank and are refused unless
 * toggle grants their rank a command. Going by the note in the last test, toggle indices 0, 1 and
 * 2 reach /tp, /gamode and /fly, and acting on another player still meets each command's own op
 * check.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class StaffCommandsTest extends PluginTestBase {

    @Test
    void announceTranslatesColours() {
        // The &a code must not reach bob as literal text: his last message is expected to be just
        // the words. A bare /announce gets a usage reply.
        type(alice, "/announce &aHello all");
        assertEquals("Hello all", bob.lastMessage());
        type(alice, "/announce");
        assertTrue(told(alice).startsWith("Usage"));
    }

    @Test
    void tpMovesSenderOrOnePlayerToAnother() {
        // With one name, /tp moves the sender to that player (alice to x 30). With two names, it
        // moves the first player to the second (bob to alice at x 5).
        server.move(bob, 30, 64, 30, null);
        type(alice, "/tp bob");
        assertEquals(30, alice.getLocation().getX());
        server.move(alice, 5, 64, 5, null);
        type(alice, "/tp bob alice");
        assertEquals(5, bob.getLocation().getX());
        type(alice, "/tp zed");
        assertEquals("Player not found.", told(alice));
    }

    @Test
    void gamodeSetsModesAndRefusesUnknownOnes() {
        // The mode comes first and an optional target second, so "spectator bob" changes only bob
        // and alice stays in creative.
        type(alice, "/gamode creative");
        type(alice, "/gamode spectator bob");
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        type(alice, "/gamode flying");
        assertTrue(told(alice).startsWith("Unknown game mode"));
        // Tab completion on "s" offers only the modes that start with it, survival before
        // spectator.
        assertEquals(List.of("survival", "spectator"), server.tab(alice, "/gamode s"));
    }

    @Test
    void aRankGrantedTpAndGamodeActOnTheSenderOnly() {
        StandInPlayer carol = server.join("carol");
        type(alice, "/setrank bob VIP");
        // Indices 0 and 1 open /tp and /gamode to VIP, bob's new rank, so he may use both on
        // himself. carol keeps Member and is refused with a message naming her rank and the
        // command.
        toggle("VIP", 0, 1);
        server.move(carol, 30, 64, 30, null);
        type(bob, "/tp carol");
        assertEquals(30, bob.getLocation().getX());
        type(bob, "/gamode creative");
        assertEquals(GameMode.CREATIVE, bob.getGameMode());
        type(carol, "/tp bob");
        assertEquals("Your rank (Member) cannot use /tp.", told(carol));
        type(carol, "/gamode creative");
        assertEquals("Your rank (Member) cannot use /gamode.", told(carol));
    }

    @Test
    void flyTogglesOwnAndOthersFlight() {
        // Each /fly flips the current state, the sender's or the named player's, so a second /fly
        // bob turns his flight off.
        type(alice, "/fly");
        type(alice, "/fly bob");
        assertTrue(alice.getAllowFlight() && bob.getAllowFlight());
        type(alice, "/fly bob");
        assertFalse(bob.getAllowFlight());
    }

    @Test
    void freezeStopsBlockMovesUntilToggledOff() {
        // /freeze is a toggle too. Clearing bob's messages leaves only the reply to his move, and
        // the move is undone: he stays at his starting x of 0.5.
        type(alice, "/freeze bob");
        bob.clearMessages();
        server.move(bob, 5, 64, 5, null);
        assertEquals(0.5, bob.getLocation().getX());
        assertEquals("You are frozen and cannot move.", told(bob));
        type(alice, "/freeze bob");
        server.move(bob, 5, 64, 5, null);
        assertEquals(5, bob.getLocation().getX());
    }

    @Test
    void invseeOpensTheLiveInventory() {
        type(alice, "/invsee bob");
        // assertSame requires bob's own inventory object, not a copy, so what alice moves there
        // changes bob's inventory at once.
        assertSame(bob.getInventory(), alice.getOpenInventory().getTopInventory());
    }

    @Test
    void sudoChatsOrRunsCommands() {
        type(alice, "/sudo bob hello");
        assertTrue(told(alice).startsWith("<[Member] bob> hello"));
        bob.clearMessages();
        // Text starting with / runs as bob's command under his own rank. /bal answers with his
        // balance, but /fly is refused for Member and his flight stays off, so /sudo lends no
        // extra rights.
        type(alice, "/sudo bob /bal");
        assertEquals("Balance: $1,000.00", told(bob));
        bob.clearMessages();
        type(alice, "/sudo bob /fly");
        assertEquals("Your rank (Member) cannot use /fly.", told(bob));
        assertFalse(bob.getAllowFlight());
    }

    @Test
    void eachPrankHasItsEffect() {
        // scare plays one sound, launch gives an upward velocity and message shows a fake join
        // line. Unknown names are refused, and tab completion after the target lists the three in
        // this order.
        type(alice, "/prank bob scare");
        assertEquals(1, bob.sounds().size());
        type(alice, "/prank bob launch");
        assertTrue(bob.getVelocity().getY() > 0);
        bob.clearMessages();
        type(alice, "/prank bob message");
        assertEquals("Herobrine joined the game", told(bob));
        type(alice, "/prank bob nuke");
        assertTrue(told(alice).startsWith("Unknown prank"));
        assertEquals(List.of("scare", "launch", "message"), server.tab(alice, "/prank bob "));
    }

    @Test
    void nonOpsAndTheConsoleAreRefused() {
        // Member may reach /tp, /gamode and /fly, so the commands' own op checks are what refuse.
        toggle("Member", 0, 1, 2);
        // Moving bob makes a wrongly allowed /tp alice bob visible, since alice would then leave x
        // 0.5.
        server.move(bob, 9, 64, 9, null);
        // Every line targets alice, so any command that got through would change her or message
        // her. Her messages are cleared before each line and must stay empty.
        String[] lines = {"/announce hi", "/tp alice bob", "/gamode creative alice", "/fly alice",
            "/freeze alice", "/invsee alice", "/sudo alice hi", "/prank alice message"};
        for (String line : lines) {
            alice.clearMessages();
            type(bob, line);
            assertEquals("You do not have permission to use this command.", told(bob), line);
            assertTrue(alice.messages().isEmpty(), line);
        }
        assertEquals(0.5, alice.getLocation().getX());
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertFalse(alice.getAllowFlight());
        // alice can still move, so the refused /freeze alice left her unfrozen.
        server.move(alice, 5, 64, 5, null);
        assertEquals(5, alice.getLocation().getX());
        // From the console, each of these must answer with exactly one line, the players-only
        // refusal.
        for (String line : new String[] {"/tp bob", "/gamode creative", "/fly", "/invsee bob"}) {
            server.console().messages().clear();
            server.console(line);
            assertEquals(List.of("Only players can use this command."), server.console().messages(), line);
        }
    }
}
