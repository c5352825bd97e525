/*
 * Tags both players in a player-versus-player hit as in combat for 20 seconds by storing an expiry
 * time for each player, and kills a tagged player who logs out. A repeating task started by the
 * constructor shows the remaining seconds in an action bar and a per-player boss bar, and removes
 * the bar once the tag runs out. isInCombat and getRemainingSeconds drop expired entries as they
 * read them, so the map shrinks only as players are checked.
 */
package com.jaltetia.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CombatManager implements Listener {
    /**
     * The boss bar fill in the HUD task divides by 20.0 seconds, which matches this length.
     */
    private static final long COMBAT_MILLIS = 20_000L;
    private final JavaPlugin plugin;
    private final SettingsManager settingsManager;
    private final Map<UUID, Long> combatUntil = new HashMap<>();
    private final Map<UUID, BossBar> bossBars = new HashMap<>();

    public CombatManager(JavaPlugin plugin, SettingsManager settingsManager) {
        this.plugin = plugin;
        this.settingsManager = settingsManager;
        startHudTask();
    }

    private void startHudTask() {
        // Scheduled with no initial delay and a period of 20 ticks, which is about once a second
        // at the normal tick rate.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Loops over a copy of the keys because getRemainingSeconds can remove expired
                // entries from combatUntil during the loop.
                for (UUID uuid : new HashSet<>(combatUntil.keySet())) {
                    long remaining = getRemainingSeconds(uuid);
                    Player player = Bukkit.getPlayer(uuid);
                    if (remaining <= 0) {
                        removeBossBar(uuid);
                        continue;
                    }
                    // A tagged player who is offline keeps their entry until it expires but gets
                    // no HUD.
                    if (player == null)
                        continue;

                    player.sendActionBar(Component.text("\u2694 Combat Tag: " + remaining + "s")
                            .color(NamedTextColor.RED));

                    // The bar is created once per tag with this player added to it, and later
                    // ticks only update it.
                    BossBar bar = bossBars.computeIfAbsent(uuid, id -> {
                        BossBar newBar = Bukkit.createBossBar(
                                ChatColor.RED + "\u2694 In Combat!",
                                BarColor.RED,
                                BarStyle.SOLID);
                        newBar.addPlayer(player);
                        return newBar;
                    });
                    // The fill is the remaining time over 20 seconds, clamped to the range 0 to 1,
                    // so 15 s left gives 0.75.
                    bar.setProgress(Math.max(0.0, Math.min(1.0, remaining / 20.0)));
                    bar.setTitle(ChatColor.RED + "\u2694 Combat: " + remaining + "s remaining");
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void removeBossBar(UUID uuid) {
        BossBar bar = bossBars.remove(uuid);
        if (bar != null) {
            bar.removeAll();
        }
    }

    /**
     * Runs last and only for damage that was not cancelled, so a hit that a protected zone or
     * another plug-in stopped tags no one.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim))
            return;
        Player attacker = getAttacker(event.getDamager());
        // Damage a player does to themselves, such as with their own arrow, tags no one.
        if (attacker == null || attacker.getUniqueId().equals(victim.getUniqueId()))
            return;
        tag(attacker);
        tag(victim);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        UUID uuid = event.getEntity().getUniqueId();
        // Death clears the tag and the bar at once, so the respawned player is no longer tagged.
        combatUntil.remove(uuid);
        removeBossBar(uuid);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        if (isInCombat(uuid)) {
            // Setting health to zero kills the player as they leave, and the tag is cleared here
            // as well so they are not still tagged when they return.
            player.setHealth(0.0);
            combatUntil.remove(uuid);
            Bukkit.broadcastMessage(ChatColor.RED + player.getName() + " combat logged and died.");
        }
        removeBossBar(uuid);
    }

    public void tag(Player player) {
        // The warning goes out only when a tag starts, so repeated hits in one fight extend the
        // expiry without repeating the message.
        boolean wasTagged = isInCombat(player.getUniqueId());
        combatUntil.put(player.getUniqueId(), System.currentTimeMillis() + COMBAT_MILLIS);
        if (!wasTagged && settingsManager.isCombatWarnEnabled(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You are now in combat! Do not log out.");
        }
    }

    public boolean isInCombat(UUID uuid) {
        Long until = combatUntil.get(uuid);
        if (until == null)
            return false;
        // From the expiry time onward the entry is removed and the player counts as untagged.
        if (System.currentTimeMillis() >= until) {
            combatUntil.remove(uuid);
            return false;
        }
        return true;
    }

    public long getRemainingSeconds(UUID uuid) {
        Long until = combatUntil.get(uuid);
        if (until == null)
            return 0L;
        long remainingMs = until - System.currentTimeMillis();
        if (remainingMs <= 0L) {
            combatUntil.remove(uuid);
            return 0L;
        }
        // Rounds up, so 19,001 ms left shows as 20 s and anything from 1 to 1,000 ms shows as 1 s.
        return (long) Math.ceil(remainingMs / 1000.0);
    }

    private Player getAttacker(Entity damager) {
        if (damager instanceof Player player)
            return player;
        // Arrows and other projectiles count as an attack by the shooter, and a projectile fired
        // by anything other than a player yields no attacker.
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }
}
