/*
 * Tests ranks: how a rank shows in the display name, chat and sidebar; refusals of /setrank;
 * persistence across restarts and for players already online when the plugin enables; and per-rank
 * command permissions set through the permission menu, including what ops and Owner may do.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class RankTest extends PluginTestBase {

    @Test
    void setRankColoursNameChatAndSidebar() {
        // The rank name is matched regardless of case, and VIP is shown in green.
        type(alice, "/setrank bob vip");
        assertTrue(bob.getDisplayName().startsWith(ChatColor.GREEN + "[VIP]"), bob.getDisplayName());
        type(bob, "hi");
        assertEquals("<[VIP] bob> hi", alice.lastMessage());
        server.tick(20);
        // After 20 ticks the sidebar shows name, rank and balance, with a blank first line.
        assertEquals(List.of(" ", "Player: bob", "Rank:", "VIP", "Balance:", "$1,000.00"), bob.sidebar());
        // Completion offers every rank from lowest to highest.
        assertEquals(List.of("Member", "VIP", "MVP", "Admin", "Owner"), server.tab(alice, "/setrank bob "));
    }

    @Test
    void setRankRefusals() {
        type(alice, "/setrank bob Foo");
        assertTrue(told(alice).contains("Unknown rank 'Foo'"));
        type(bob, "/setrank bob Owner");
        assertTrue(told(bob).contains("do not have permission"));
        assertTrue(bob.getDisplayName().contains("[Member]"));
        // The permission menu opens only for players.
        server.console("/setrank perms VIP");
        assertTrue(server.console().messages().contains("Only players can use this command."));
    }

    @Test
    void ranksSurviveRestartAndApplyToPlayersOnlineAtEnable() {
        type(alice, "/setrank bob MVP");
        restart();
        assertTrue(bob.getDisplayName().contains("[MVP]"));
        server.stop();
        // bob joins before the plugin loads, so his saved rank must be applied to players already
        // online when the plugin enables.
        server = StandInServer.start(folder);
        server.echo = false;
        bob = server.join("bob");
        plugin = (EconomyPlugin) server.loadPlugin(null);
        assertEquals(ChatColor.AQUA + "[MVP] " + ChatColor.RESET + "bob", bob.getPlayerListName());
    }

    @Test
    void permissionMenuAllowsFlyForARankAndSaves() throws Exception {
        type(alice, "/setrank bob VIP");
        // Slot 2 turns on fly for VIP, which is saved as a list entry under vip.
        toggle("VIP", 2);
        assertTrue(told(alice).contains("saved"));
        assertTrue(Files.readString(new File(plugin.getDataFolder(), "rank-permissions.yml").toPath()).contains("vip:\n  - fly"));
        type(bob, "/fly");
        assertTrue(bob.getAllowFlight());
        // MVP lacks fly, so the command is refused. Flight granted earlier stays on because a
        // refusal does not switch it off.
        type(alice, "/setrank bob MVP");
        type(bob, "/fly");
        assertEquals("Your rank (MVP) cannot use /fly.", told(bob));
        assertTrue(bob.getAllowFlight());
        type(bob, "/bal");
        assertTrue(told(bob).startsWith("Balance"));
    }

    @Test
    void noRankIsMemberOpsPassAndOwnerAlwaysKeepsFly() {
        type(alice, "/fly");
        assertTrue(alice.getAllowFlight());
        type(bob, "/fly");
        assertEquals("Your rank (Member) cannot use /fly.", told(bob));
        // The namespaced form of the command is refused the same way.
        type(bob, "/jaltetiaessential:fly");
        assertEquals("Your rank (Member) cannot use /fly.", told(bob));

        type(alice, "/setrank perms Owner");
        // Owner's fly slot starts enabled. After toggling it off, restarting and making bob Owner,
        // bob can still fly, so Owner keeps fly regardless of the menu.
        assertEquals(Material.LIME_CONCRETE, alice.getOpenInventory().getTopInventory().getItem(2).getType());
        toggle("Owner", 2);
        type(alice, "/setrank bob Owner");
        restart();
        type(bob, "/fly");
        assertTrue(bob.getAllowFlight(), told(bob));
    }

    @Test
    void ownerMayUsePvpbotsAndVanishOthersOnceTheMenuAllowsIt() {
        // /pvpbots is limited to Owner and ops. /vanish on another player needs Owner's menu slot
        // 3 to be turned on.
        type(bob, "/pvpbots");
        assertTrue(told(bob).contains("Only Owner/OP"));
        type(alice, "/setrank bob owner");
        type(bob, "/pvpbots");
        assertTrue(told(bob).startsWith("Usage"), told(bob));
        type(bob, "/vanish alice");
        assertEquals("Your rank (Owner) cannot use /vanish.", told(bob));
        toggle("Owner", 3);
        type(bob, "/vanish alice");
        assertFalse(bob.canSee(alice));
    }
}
