/*
 * Tests /vanish, the /pvpbots practice bots and the combat tag. Vanish hides a player from
 * everyone, later joiners included, keeps her chat from others and stops mobs targeting her; a
 * second /vanish undoes it all. A bot is a Zombie spawned before the player who called it; it
 * targets only that owner, only the owner can hurt it, and it drops nothing. A hit that goes
 * through tags both players, shows a countdown, blocks /home, cancels a pending teleport and kills
 * a tagged player who quits.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInWorld;

class VanishBotCombatTest extends PluginTestBase {

    /**
     * The cast reaches spawn and the entity list of the test world.
     */
    private StandInWorld world() {
        return (StandInWorld) alice.getWorld();
    }

    /**
     * The bot is the first Zombie in the world, or null if none is there.
     */
    private Zombie bot() {
        return world().getEntities().stream().filter(e -> e instanceof Zombie)
                .map(e -> (Zombie) e).findFirst().orElse(null);
    }

    @Test
    void vanishHidesHoldsChatAndStopsMobsThenAllComesBack() {
        Zombie mob = world().spawn(alice.getLocation(), Zombie.class);
        type(alice, "/vanish");
        assertFalse(bob.canSee(alice));
        // carol joins after the vanish and still cannot see alice, so hiding also covers new
        // joins.
        assertFalse(server.join("carol").canSee(alice));
        type(alice, "hello");
        assertFalse(told(bob).contains("hello"));
        // server.target tells whether the mob may target alice: refused while she is vanished,
        // allowed after.
        assertFalse(server.target(mob, alice));
        type(alice, "/vanish");
        assertTrue(bob.canSee(alice));
        assertTrue(server.player("carol").canSee(alice));
        type(alice, "hello");
        assertTrue(told(bob).contains("hello"));
        assertTrue(server.target(mob, alice));
    }

    @Test
    void hardBotSpawnsBeforeTheOwnerArmedAndHitsHer() {
        type(bob, "/pvpbots hard");
        assertEquals("Only Owner/OP can use /pvpbots.", told(bob));
        type(alice, "/pvpbots impossible");
        assertTrue(told(alice).startsWith("Invalid difficulty"));
        type(alice, "/pvpbots hard");
        Zombie bot = bot();
        // 4.5 is four blocks along z from alice's start at 0.5. The hard bot has 60 health, a
        // diamond chestplate and a Sharpness III weapon.
        assertEquals(4.5, bot.getLocation().getZ());
        assertEquals(60, bot.getHealth());
        assertEquals(Material.DIAMOND_CHESTPLATE, bot.getEquipment().getChestplate().getType());
        assertEquals(3, bot.getEquipment().getItemInMainHand().getItemMeta().getEnchantLevel(Enchantment.SHARPNESS));
        server.move(alice, 0.5, 64, 2.5, null);
        // alice stands two blocks from the bot. The loop runs at most 2000 ticks until she is
        // hurt, so a bot that never strikes fails the test instead of hanging it.
        for (int i = 0; i < 1000 && alice.getHealth() == 20; i++) server.tick(2);
        assertTrue(alice.getHealth() < 20);
    }

    @Test
    void onlyTheOwnerHurtsHerBotWhichTargetsNoOneElseAndDropsNothing() {
        type(alice, "/pvpbots easy");
        Zombie bot = bot();
        assertFalse(server.target(bot, bob));
        assertTrue(server.target(bot, alice));
        // bob's 5 damage leaves the easy bot at 24, while alice's takes it to 19. Her 100 then
        // kills it, leaving no item or Zombie in the world.
        server.hit(bob, bot, 5);
        assertEquals(24, bot.getHealth());
        server.hit(alice, bot, 5);
        assertEquals(19, bot.getHealth());
        server.hit(alice, bot, 100);
        assertTrue(told(alice).contains("You defeated your PvP bot."), told(alice));
        assertTrue(world().getEntities().stream().noneMatch(e -> e instanceof Item || e instanceof Zombie));
    }

    @Test
    void combatTagShowsRefusesHomeAndTpaAndKillsOnQuit() {
        StandInPlayer carol = server.join("carol");
        // One hit tags attacker and victim. After 20 ticks, bob shows an action-bar countdown and
        // a boss bar.
        server.hit(alice, bob, 2);
        assertTrue(told(bob).contains("You are now in combat!"), told(bob));
        assertTrue(told(alice).contains("You are now in combat!"), told(alice));
        server.tick(20);
        assertTrue(bob.actionBar().startsWith("⚔ Combat Tag: "), bob.actionBar());
        assertFalse(bob.bossBars().isEmpty());
        type(alice, "/sethome base");
        type(alice, "/home base");
        assertTrue(told(alice).contains("You cannot use /home in combat."), told(alice));
        // bob is still tagged when carol accepts, so the 60-tick wait ends in a cancel.
        type(bob, "/tpa carol");
        type(carol, "/tpaccept");
        server.tick(60);
        assertTrue(told(bob).contains("Teleport cancelled — you entered combat!"), told(bob));
        server.give(bob, Material.DIAMOND, 1);
        // Quitting while tagged kills bob and carol is told.
        server.quit("bob");
        assertTrue(told(carol).contains("bob combat logged and died."), told(carol));
        assertNull(bob.getInventory().getItem(0), "the death on quit drops bob's diamond");
    }

    @Test
    void aHitThatAnotherListenerCancelsTagsNoOne() {
        // This listener cancels every hit by an entity, so the tag must honour the cancellation
        // and tag neither side.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onHit(EntityDamageByEntityEvent event) {
                event.setCancelled(true);
            }
        }, plugin);
        server.hit(alice, bob, 2);
        assertFalse(told(bob).contains("You are now in combat!"), told(bob));
        assertFalse(told(alice).contains("You are now in combat!"), told(alice));
    }
}
