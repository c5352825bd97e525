/*
 * Tests homes: the warm-up before teleporting and how moving, the settings menu and combat affect
 * it; the rank-based home limit; the /homes menu for teleporting, changing icons and deleting; and
 * tab completion. x reads alice's X coordinate, which is 0.5 at the spot where she sets her homes.
 * top returns a menu slot as its material followed by its colourless display name.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class HomeTest extends PluginTestBase {

    private double x() {
        return alice.getLocation().getX();
    }

    private String top(int slot) {
        ItemStack item = alice.getOpenInventory().getTopInventory().getItem(slot);
        return item.getType() + " " + ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    @Test
    void homeTeleportsAfterTheWarmUp() {
        type(alice, "/sethome base");
        // alice moves away from the home at x 0.5 to x 10, so the teleport can be seen in the X
        // coordinate.
        server.move(alice, 10, 64, 10, null);
        type(alice, "/home base");
        assertTrue(told(alice).contains("in 5 seconds"));
        // After 99 ticks she has not moved. The teleport fires on the 100th tick, which is the
        // announced 5 seconds at 20 ticks per second.
        server.tick(99);
        assertEquals(10, x());
        server.tick(1);
        assertEquals(0.5, x());
    }

    @Test
    void warmUpIsCancelledByMovingSkippedWhenOffAndCombatRefuses() {
        type(alice, "/sethome base");
        server.move(alice, 10, 64, 10, null);
        type(alice, "/home base");
        // Moving during the warm-up cancels it, and she stays at x 12.
        server.move(alice, 12, 64, 10, null);
        server.tick(100);
        assertTrue(told(alice).contains("cancelled because you moved"));
        assertEquals(12, x());

        type(alice, "/settings");
        // Settings slot 16 turns the warm-up off, so the next /home teleports at once.
        server.click(alice, 16, ClickType.LEFT);
        server.close(alice);
        type(alice, "/home base");
        assertEquals(0.5, x());

        server.move(alice, 10, 64, 10, null);
        // bob's hit puts alice in combat, so /home is refused and she stays at x 10.
        server.hit(bob, alice, 1);
        type(alice, "/home base");
        assertTrue(told(alice).contains("cannot use /home in combat"));
        assertEquals(10, x());
    }

    @Test
    void homeLimitComesFromTheRank() {
        type(alice, "/sethome base");
        type(alice, "/sethome mine");
        // A Member may keep 2 homes. Setting an existing name again is allowed at the limit, and
        // the VIP rank raises the limit to 3.
        type(alice, "/sethome third");
        assertEquals("You can only have 2 home(s).", told(alice));
        type(alice, "/sethome mine");
        assertEquals("Home mine set!", told(alice));
        type(alice, "/setrank alice VIP");
        type(alice, "/sethome third");
        assertEquals("Home third set!", told(alice));
        type(alice, "/sethome fourth");
        assertEquals("You can only have 3 home(s).", told(alice));
    }

    @Test
    void homesMenuTeleportsEditsIconsAndDeletes() {
        type(alice, "/sethome base");
        server.move(alice, 10, 64, 10, null);
        type(alice, "/homes");
        assertEquals("OAK_LOG base", top(0));
        // Homes fill the slots from 0, and the Add Home button comes right after them. A left
        // click on a home starts the same warm-up teleport.
        assertEquals("LIME_WOOL Add Home", top(1));
        server.click(alice, 0, ClickType.LEFT);
        server.tick(100);
        assertEquals(0.5, x());

        type(alice, "/homes");
        server.click(alice, 0, ClickType.RIGHT);
        assertEquals("Edit: base", ChatColor.stripColor(alice.getOpenInventory().getTitle()));
        // In the edit menu, slot 12 picks the iron pickaxe icon, which survives the restart. Slot
        // 26 deletes the home, so Add Home moves into slot 0.
        server.click(alice, 12, ClickType.LEFT);
        restart();
        type(alice, "/homes");
        assertEquals("IRON_PICKAXE base", top(0));
        server.click(alice, 0, ClickType.RIGHT);
        server.click(alice, 26, ClickType.LEFT);
        assertEquals("LIME_WOOL Add Home", top(0));
    }

    @Test
    void delhomeCompletionAndUnknownNames() {
        type(alice, "/sethome base");
        type(alice, "/sethome mine");
        // Completion lists only the home names that start with the typed prefix.
        assertEquals(List.of("base"), server.tab(alice, "/home b"));
        type(alice, "/delhome mine");
        assertEquals("Home mine deleted.", told(alice));
        for (String line : new String[] {"/delhome mine", "/home mine"}) {
            type(alice, line);
            assertEquals("Home 'mine' not found.", told(alice));
        }
        restart();
        assertEquals(List.of("base"), server.tab(alice, "/delhome "));
        // The console is refused because homes belong to players.
        server.console("/sethome x");
        assertTrue(server.console().messages().contains("Only players can use this command."));
    }
}
