/*
 * Tests kits: creating one and filling it through the edit chest, claiming it by command and from
 * the /kit menu, cooldowns, rank rules, and admin errors. The kit helper takes the kit name, the
 * rank rule and the cooldown, then saves three diamonds into the kit. diamonds reads only the
 * first slot of a player's inventory, which is where a claimed kit's diamonds land in these tests.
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
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class KitTest extends PluginTestBase {

    /** Alice creates the kit and puts three diamonds into it through the edit chest. */
    private void kit(String args) {
        type(alice, "/kitadmin create " + args);
        // Only the first word of the arguments is the kit name. The words after it are the rank
        // rule and the cooldown.
        type(alice, "/kitadmin edit " + args.split(" ")[0]);
        server.give(alice, Material.DIAMOND, 3);
        // Clicking slot 54 picks up the diamonds from the player's part of the view, slot 0 puts
        // them into the edit chest, and closing the chest saves the kit.
        server.click(alice, 54, ClickType.LEFT);
        server.click(alice, 0, ClickType.LEFT);
        server.close(alice);
    }

    private int diamonds(StandInPlayer p) {
        ItemStack item = p.getInventory().getItem(0);
        return item == null ? 0 : item.getAmount();
    }

    @Test
    void editedKitIsSavedAndClaimedFromTheMenu() throws Exception {
        kit("starter all 5");
        assertTrue(told(alice).contains("Saved 1 item stack(s) to kit starter"));
        assertTrue(Files.readString(Path.of(plugin.getDataFolder().getPath(), "kits.yml")).contains("DIAMOND"));
        type(bob, "/kit");
        assertEquals("Kits", ChatColor.stripColor(bob.getOpenInventory().getTitle()));
        server.click(bob, 0, ClickType.LEFT);
        assertEquals(3, diamonds(bob));
        // A claim from the menu leaves nothing on the cursor.
        assertEquals(Material.AIR, bob.getItemOnCursor().getType());
    }

    @Test
    void cooldownRefusesWithTheTimeLeftUntilItRunsOut() {
        kit("starter all 2");
        type(bob, "/kit starter");
        // The second claim inside the cooldown is refused with the wait time and gives nothing.
        // After waitSeconds(1.1) a claim succeeds: 3 + 3 = 6.
        type(bob, "/kit starter");
        assertTrue(told(bob).contains("You must wait"));
        assertEquals(3, diamonds(bob));
        server.waitSeconds(1.1);
        type(bob, "/kit starter");
        assertEquals(6, diamonds(bob));

        kit("free all 0");
        // With a cooldown of 0, two claims in a row both succeed: 6 + 3 + 3 = 12.
        type(bob, "/kit free");
        type(bob, "/kit free");
        assertEquals(12, diamonds(bob));
    }

    @Test
    void rankRuleRefusesOthersAndLetsOpsAndTheRankPass() {
        kit("vipkit VIP 0");
        // bob is refused both by command and from the menu. alice passes as an op, and bob passes
        // once he holds the VIP rank.
        type(bob, "/kit vipkit");
        assertTrue(told(bob).contains("You need the VIP rank"));
        type(bob, "/kit");
        server.click(bob, 0, ClickType.LEFT);
        assertTrue(told(bob).contains("You need the VIP rank"));
        assertEquals(0, diamonds(bob));
        type(alice, "/kit vipkit");
        assertEquals(3, diamonds(alice));
        type(alice, "/setrank bob VIP");
        type(bob, "/kit vipkit");
        assertEquals(3, diamonds(bob));
    }

    @Test
    void kitAdminDeletesAndRefusesUnknownKitsAndNonOps() {
        kit("starter all 5");
        type(alice, "/kitadmin create vipkit VIP 0");
        // Creating a kit whose name already exists is refused.
        type(alice, "/kitadmin create vipkit");
        assertTrue(told(alice).contains("already exists"));
        type(alice, "/kitadmin delete vipkit");
        type(bob, "/kit vipkit");
        assertTrue(told(bob).contains("Kit 'vipkit' not found"));
        // After the delete, deleting or editing an unknown kit reports it as not found.
        for (String line : new String[] {"/kitadmin delete vipkit", "/kitadmin edit nope"}) {
            type(alice, line);
            assertTrue(told(alice).contains("not found"), line);
        }
        type(bob, "/kitadmin create x");
        assertTrue(told(bob).contains("do not have permission"));
        // Completion lists only starter, because vipkit was deleted.
        assertEquals(List.of("starter"), server.tab(bob, "/kit s"));
    }
}
