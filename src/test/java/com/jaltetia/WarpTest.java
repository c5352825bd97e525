/*
 * Tests warps built from a two-corner selection. /setwarp pos1 and pos2 mark corners at the
 * sender's block, and /setwarp name fills the box between them with END_GATEWAY blocks and sets
 * the destination to where the sender stands. Walking into one of those blocks teleports a player
 * once, and a cooldown stops an immediate repeat. Warps are saved to warps.yml and come back after
 * restart(). The /warps menu shows each warp and lets the owner move its destination or delete it,
 * /delwarp deletes by name, and both remove the gateways.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class WarpTest extends PluginTestBase {

    /** Warp spawn: corners 0 64 0 and 2 64 1, destination 100 70 100. */
    private void makeSpawn() {
        type(alice, "/setwarp pos1");
        server.move(alice, 2, 64, 1, null);
        type(alice, "/setwarp pos2");
        server.move(alice, 100, 70, 100, null);
        type(alice, "/setwarp spawn");
    }

    /**
     * Counts gateways in a box one block wider than spawn's on each side, so blocks outside the
     * region would show. spawn covers x 0..2 and z 0..1 at y 64: 3 by 2 by 1 makes 6 blocks.
     */
    private int gateways() {
        int n = 0;
        for (int x = -1; x <= 3; x++)
            for (int z = -1; z <= 2; z++)
                for (int y = 63; y <= 65; y++)
                    if (alice.getWorld().getBlockAt(x, y, z).getType() == Material.END_GATEWAY) n++;
        return n;
    }

    private void bobWalksTo(int x, int z) {
        server.move(bob, x, 64, z, null);
    }

    /**
     * Joins the lore lines of the menu's first item with | after stripping colour.
     */
    private String lore() {
        return ChatColor.stripColor(String.join("|", alice.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore()));
    }

    @Test
    void setWarpPlacesGatewaysThatTeleportOnceThenCoolDown() throws Exception {
        makeSpawn();
        assertTrue(told(alice).contains("6 gateway block(s)"));
        assertEquals(6, gateways());
        assertTrue(Files.readString(Path.of(plugin.getDataFolder().getPath(), "warps.yml")).contains("spawn:"));

        // bob enters the gateway at 1 1 and lands at x 100. Entering again at once leaves him at
        // 1, held back by the cooldown.
        bobWalksTo(1, 1);
        assertEquals(100, bob.getLocation().getX());
        assertTrue(told(bob).contains("Teleported by warp spawn"));
        bobWalksTo(1, 1);
        assertEquals(1, bob.getLocation().getX());
    }

    @Test
    void aFrozenPlayerIsNotTeleportedByAGatewayUntilUnfrozen() {
        makeSpawn();
        type(alice, "/freeze bob");
        bob.clearMessages();
        // A frozen player's move is undone before any gateway acts, so bob stays at 0.5 and is
        // warped only once unfrozen.
        bobWalksTo(1, 1);
        assertEquals("You are frozen and cannot move.", told(bob));
        assertEquals(0.5, bob.getLocation().getX());
        type(alice, "/freeze bob");
        bobWalksTo(1, 1);
        assertEquals(100, bob.getLocation().getX());
    }

    @Test
    void warpsMenuListsMovesTheDestinationAndDeletes() {
        makeSpawn();
        type(alice, "/warps");
        // The lore gives the destination with its world, then the gateway count.
        assertTrue(lore().contains("100.0, 70.0, 100.0 (world)|Gateways: 6"), lore());
        server.click(alice, 0, ClickType.LEFT);
        assertEquals("Warp: spawn", ChatColor.stripColor(alice.getOpenInventory().getTitle()));
        server.move(alice, 50, 65, 50, null);
        // In the spawn editor, slot 11 moves the destination to alice's spot, 50 65 50, and
        // returns to the list, which now shows it.
        server.click(alice, 11, ClickType.LEFT);
        assertTrue(lore().contains("50.0, 65.0, 50.0"), lore());
        // bob at 0 0, inside spawn, now lands at x 50.
        bobWalksTo(0, 0);
        assertEquals(50, bob.getLocation().getX());

        server.click(alice, 0, ClickType.LEFT);
        // Slot 15 of the editor deletes the warp and its 6 gateways.
        server.click(alice, 15, ClickType.LEFT);
        assertTrue(told(alice).contains("Warp spawn has been deleted"));
        assertEquals(0, gateways());
    }

    @Test
    void delWarpRemovesGatewaysAndRefusals() {
        type(alice, "/setwarp spawn");
        assertTrue(told(alice).contains("Set both corners first"));
        // pos1 does not outlast a quit: after alice rejoins, pos2 alone still leaves the selection
        // incomplete.
        type(alice, "/setwarp pos1");
        server.quit("alice");
        alice = server.join("alice");
        type(alice, "/setwarp pos2");
        type(alice, "/setwarp spawn");
        assertTrue(told(alice).contains("Set both corners first"));

        makeSpawn();
        // Tab completion for /delwarp offers the existing warp names.
        assertEquals(List.of("spawn"), server.tab(alice, "/delwarp s"));
        // bob is refused each warp command.
        for (String line : new String[] {"/delwarp spawn", "/setwarp pos1", "/warps"}) {
            type(bob, line);
            assertTrue(told(bob).contains("do not have permission"), line);
        }
        type(alice, "/delwarp nope");
        assertTrue(told(alice).contains("Warp 'nope' not found"));
        type(alice, "/delwarp spawn");
        assertTrue(told(alice).contains("Warp spawn deleted"));
        assertEquals(0, gateways());
        // With spawn deleted, walking at 1 1 teleports no one.
        bobWalksTo(1, 1);
        assertEquals(1, bob.getLocation().getX());
    }

    @Test
    void aDottedNameIsRefusedAndANewerOverlappingWarpKeepsItsGateways() {
        makeSpawn();
        type(alice, "/setwarp a.b");
        // One message covers both reasons a creation fails, the world check and the dot.
        assertEquals("Could not create warp a.b. Both corners must be in the same world, and the name cannot hold a dot.", told(alice));
        // mine's bottom layer, 2..3 x 1..2 at y 64, shares block 2 64 1 with spawn
        server.move(alice, 2, 65, 1, null);
        type(alice, "/setwarp pos1");
        server.move(alice, 3, 64, 2, null);
        type(alice, "/setwarp pos2");
        server.move(alice, 50, 64, 50, null);
        type(alice, "/setwarp mine");
        // After restart(), deleting spawn must leave the shared block 2 64 1 to mine, so bob there
        // lands at mine's x of 50.
        restart();
        type(alice, "/delwarp spawn");
        bobWalksTo(2, 1);
        assertEquals(50, bob.getLocation().getX());
    }

    @Test
    void warpsSurviveARestart() {
        makeSpawn();
        restart();
        // After restart(), all 6 gateways stand and still send bob to x 100.
        assertEquals(6, gateways());
        bobWalksTo(2, 1);
        assertEquals(100, bob.getLocation().getX());
    }
}
