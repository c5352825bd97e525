/*
 * Spawns one armored zombie per command user as a practice opponent at a chosen difficulty, then
 * steers it with a repeating scheduler task rather than relying only on vanilla mob behaviour.
 * onCommand replaces any earlier bot, spawns and equips the zombie, records it in the two-way
 * owner/bot maps and a per-bot state object, then starts the task, which runs every 2 ticks to
 * move, aim and roll hits from that state. The event handlers use the same maps to keep the bot
 * locked on its owner, to let only the owner damage it, to adjust its state when either side is
 * hit, and to drop the mappings on death or owner quit.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.RankManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PvpBotsCommand implements CommandExecutor, TabCompleter, Listener {

    /**
     * Display names; the spawned zombie's custom name is one of these, picked uniformly at random.
     */
    private static final List<String> BOT_NAMES = List.of(
            "Steve", "Alex", "Dylan", "Mason",
            "Noah", "Liam", "Ethan", "Logan"
    );

    /**
     * Usernames whose skins go on the bot's head item; picked separately from the display name, so
     * the two are independent.
     */
    private static final List<String> BOT_SKINS = List.of(
            "Steve", "Alex", "Notch", "jeb_",
            "Dinnerbone", "Dream", "Technoblade", "xQc"
    );

    private final JavaPlugin plugin;
    private final RankManager rankManager;

    /**
     * Inverse indexes kept in step: a spawn puts into both, and despawn, cleanup and death remove
     * from both; because onCommand despawns first, each owner maps to at most one bot.
     */
    private final Map<UUID, UUID> ownerToBot = new HashMap<>();
    private final Map<UUID, UUID> botToOwner = new HashMap<>();
    /**
     * Mutable per-bot combat state keyed by bot UUID; the brain task recreates an entry if one is
     * missing.
     */
    private final Map<UUID, BotBrainState> botStates = new HashMap<>();

    public PvpBotsCommand(JavaPlugin plugin, RankManager rankManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players qualify, since the bot is spawned at and targets the sender's location and
        // world.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use /pvpbots.");
            return true;
        }

        if (!canUse(player)) {
            player.sendMessage(ChatColor.RED + "Only Owner/OP can use /pvpbots.");
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /pvpbots <easy|medium|hard>");
            return true;
        }

        // parse returns null for anything other than its accepted spellings, which the next check
        // turns into an error message.
        Difficulty difficulty = Difficulty.parse(args[0]);
        if (difficulty == null) {
            player.sendMessage(ChatColor.RED + "Invalid difficulty. Use easy, medium, or hard.");
            return true;
        }

        // Removes the caller's previous bot so repeated commands replace rather than stack bots;
        // the old bot's brain task sees its entity gone on its next run and cancels itself.
        despawnExistingBot(player.getUniqueId());

        // Offsets four blocks along the full 3D look vector, so looking up or down shortens the
        // horizontal gap (at 60° pitch it is about 2 blocks); Y is then reset to the player's feet
        // height.
        Location spawnLocation = player.getLocation().clone()
                .add(player.getLocation().getDirection().normalize().multiply(4));
        spawnLocation.setY(player.getLocation().getY());

        String botName = pickBotName();
        String skinName = pickSkinName();

        // The consumer configures the zombie before it is added to the world, so it never appears
        // untagged, unnamed or removable when far away.
        Zombie bot = player.getWorld().spawn(spawnLocation, Zombie.class, mob -> {
            mob.setAdult();
            mob.setAI(true);
            mob.setCanPickupItems(false);
            mob.setRemoveWhenFarAway(false);
            mob.setSilent(true);
            mob.setCustomName(ChatColor.WHITE + botName);
            mob.setCustomNameVisible(true);
            mob.setPersistent(true);
            mob.addScoreboardTag("jaltetia_pvpbot");
        });

        // Attributes and gear are applied after spawning; setting the owner as target right away
        // starts vanilla pathing toward them before the first brain run.
        configureStats(bot, difficulty);
        equipBot(bot, difficulty, skinName);
        bot.setTarget(player);

        // All three maps are filled before the brain task starts, since its first run, 10 ticks
        // later, reads botStates.
        ownerToBot.put(player.getUniqueId(), bot.getUniqueId());
        botToOwner.put(bot.getUniqueId(), player.getUniqueId());
        botStates.put(bot.getUniqueId(), new BotBrainState(difficulty));

        runCombatBrain(player.getUniqueId(), bot.getUniqueId(), difficulty);
        // The helmet set by equipBot is a quick fallback; this lookup later swaps in a head
        // carrying the resolved profile.
        applyExactSkinAsync(bot, skinName);

        player.sendMessage(ChatColor.GREEN + "Spawned " + ChatColor.YELLOW + botName
                + ChatColor.GRAY + " (" + difficulty.displayName + ChatColor.GRAY + ")"
                + ChatColor.GREEN + ". Fight started.");
        return true;
    }

    /**
     * Base values come from the difficulty, except follow range, fixed at 48 for all levels.
     * Health is set only after max health is raised, because setHealth above the maximum throws;
     * HARD ends at 60.0.
     */
    private void configureStats(Zombie bot, Difficulty difficulty) {
        setAttribute(bot, Attribute.GENERIC_MAX_HEALTH, difficulty.maxHealth);
        setAttribute(bot, Attribute.GENERIC_ATTACK_DAMAGE, difficulty.attackDamage);
        setAttribute(bot, Attribute.GENERIC_MOVEMENT_SPEED, difficulty.movementSpeed);
        setAttribute(bot, Attribute.GENERIC_FOLLOW_RANGE, 48.0);
        setAttribute(bot, Attribute.GENERIC_KNOCKBACK_RESISTANCE, difficulty.knockbackResistance);
        bot.setHealth(Math.min(bot.getHealth(), difficulty.maxHealth));
        bot.setHealth(difficulty.maxHealth);
    }

    /**
     * Every difficulty gets the same diamond armor and sword; only the sword's sharpness level (1
     * to 3) varies. Zero drop chances keep the gear from dropping, alongside onBotDeath clearing
     * drops.
     */
    private void equipBot(Zombie bot, Difficulty difficulty, String skinName) {
        EntityEquipment eq = bot.getEquipment();
        if (eq == null) return;

        ItemStack helmet = buildFallbackHead(skinName);
        eq.setHelmet(helmet);
        eq.setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
        eq.setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS));
        eq.setBoots(new ItemStack(Material.DIAMOND_BOOTS));

        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        // The level is guarded so a zero level would leave the sword plain; the true flag allows
        // levels above the enchantment's normal cap.
        if (meta != null && difficulty.sharpnessLevel > 0) {
            meta.addEnchant(Enchantment.SHARPNESS, difficulty.sharpnessLevel, true);
            sword.setItemMeta(meta);
        }
        eq.setItemInMainHand(sword);

        eq.setHelmetDropChance(0.0f);
        eq.setChestplateDropChance(0.0f);
        eq.setLeggingsDropChance(0.0f);
        eq.setBootsDropChance(0.0f);
        eq.setItemInMainHandDropChance(0.0f);
    }

    /**
     * Starts a task that runs every 2 ticks after a 10-tick delay. Each run validates owner and
     * bot, counts down the state timers, fixes the world and aim, sets one velocity, then may roll
     * an attack. Timer values are counted in runs, so a value of N lasts 2N server ticks.
     */
    private void runCombatBrain(UUID ownerId, UUID botId, Difficulty difficulty) {
        new BukkitRunnable() {
            @Override
            public void run() {
                Player owner = Bukkit.getPlayer(ownerId);
                Entity rawBot = Bukkit.getEntity(botId);

                // The only exit: if the owner is offline or the bot is missing, not a zombie or
                // dead, the mapping for this exact pair is cleared and the task cancels itself.
                if (owner == null || !owner.isOnline() || rawBot == null || !(rawBot instanceof Zombie bot) || bot.isDead()) {
                    cleanupMapping(ownerId, botId);
                    cancel();
                    return;
                }

                BotBrainState state = botStates.get(botId);
                if (state == null) {
                    state = new BotBrainState(difficulty);
                    botStates.put(botId, state);
                }
                state.tick();

                // Bots are moved to the owner's world first, three blocks along their look
                // direction, because Location.distance throws for locations in different worlds.
                if (!owner.getWorld().getUID().equals(bot.getWorld().getUID())) {
                    bot.teleport(owner.getLocation().clone().add(owner.getLocation().getDirection().normalize().multiply(3)));
                }

                double distance = bot.getLocation().distance(owner.getLocation());
                bot.setTarget(owner);
                faceTowards(bot, owner.getLocation(), state);

                // Leash: beyond 30 blocks the bot is teleported beside the owner and this run's
                // movement and attack are skipped.
                if (distance > 30.0) {
                    bot.teleport(owner.getLocation().clone().add(owner.getLocation().getDirection().normalize().multiply(3)));
                    return;
                }

                // Leads the target by adding the owner's velocity scaled by predictionFactor;
                // MEDIUM uses 0.20 + 0.15 × 0.35 = 0.2525.
                Vector predicted = owner.getLocation().toVector().add(owner.getVelocity().clone().multiply(state.predictionFactor));
                Vector toTarget = predicted.subtract(bot.getLocation().toVector());
                // Only horizontal steering is wanted; when the owner is almost straight above or
                // below, the run stops here because normalizing a near-zero vector would be
                // meaningless.
                Vector flat = new Vector(toTarget.getX(), 0.0, toTarget.getZ());
                if (flat.lengthSquared() < 0.001) return;
                flat.normalize();

                // Rotating (x, z) to (-z, x) gives a unit vector at right angles to the approach;
                // strafeDirection (+1 or -1) picks left or right.
                Vector side = new Vector(-flat.getZ(), 0.0, flat.getX()).normalize().multiply(state.strafeDirection);

                // When the strafe timer runs out it is reset to 8–19 runs (the upper bound is
                // exclusive), with a 45% chance to flip sides.
                if (state.strafeTicks <= 0) {
                    state.strafeTicks = ThreadLocalRandom.current().nextInt(8, 20);
                    if (ThreadLocalRandom.current().nextDouble() < 0.45) {
                        state.strafeDirection *= -1;
                    }
                }

                // Keeps the current vertical velocity so gravity and jumps carry on; only the
                // horizontal part is rebuilt below.
                Vector move = new Vector(0.0, bot.getVelocity().getY(), 0.0);
                boolean tooClose = distance < state.preferredDistanceMin;
                boolean tooFar = distance > state.preferredDistanceMax;
                boolean inTradeRange = !tooClose && !tooFar;

                // Branches are tried in priority order: a pause freezes horizontal motion, then
                // retreat (from a hit, or a 10% roll each run at or below 35% health, e.g. 21
                // health on HARD), then chase, back off, or hold in range.
                if (state.pauseTicks > 0) {
                    bot.setVelocity(new Vector(0.0, bot.getVelocity().getY(), 0.0));
                } else if (state.retreatTicks > 0 || (bot.getHealth() <= difficulty.maxHealth * 0.35 && ThreadLocalRandom.current().nextDouble() < 0.1)) {
                    move.add(flat.clone().multiply(-state.backpedalSpeed));
                    move.add(side.clone().multiply(state.strafePower * 1.15));
                } else if (tooFar) {
                    // MEDIUM chases at 0.12 + 0.15 = 0.27 per run, plus 0.05 + 0.0375 = 0.0875
                    // while a sprint burst is active.
                    double chaseSpeed = state.baseForwardSpeed + (state.sprintBurstTicks > 0 ? state.sprintBonus : 0.0);
                    move.add(flat.clone().multiply(chaseSpeed));
                    // Keep some lateral movement so it doesn't run in a perfectly straight line.
                    if (distance <= 9.0) {
                        move.add(side.clone().multiply(state.strafePower * 0.45));
                    }
                } else if (tooClose) {
                    // Inside 1.9 blocks the bot backs away while strafing to reopen the gap.
                    move.add(flat.clone().multiply(-state.backpedalSpeed));
                    move.add(side.clone().multiply(state.strafePower));
                } else if (inTradeRange) {
                    move.add(flat.clone().multiply(state.microForward));
                    move.add(side.clone().multiply(state.strafePower));
                }

                // A sprinting owner more than 4.5 blocks away has an 18% chance per run to trigger
                // an 8–15 run speed burst.
                if (owner.isSprinting() && distance > 4.5 && ThreadLocalRandom.current().nextDouble() < 0.18) {
                    state.sprintBurstTicks = ThreadLocalRandom.current().nextInt(8, 16);
                }

                // A jump is considered only on the ground, off cooldown and within 4.2 blocks, and
                // only when the next attack is at most 2 runs away and the owner is not falling;
                // it then sets vertical velocity to 0.42.
                if (bot.isOnGround() && state.jumpCooldown <= 0 && distance <= 4.2) {
                    boolean criticalWindow = state.attackCooldown <= 2 && owner.getFallDistance() <= 0.0f;
                    if (criticalWindow && ThreadLocalRandom.current().nextDouble() < difficulty.jumpChance) {
                        move.setY(0.42);
                        state.jumpCooldown = ThreadLocalRandom.current().nextInt(10, 20);
                    }
                }

                // Exactly one velocity write per run, so the branches above only build up move.
                bot.setVelocity(move);

                // While the reaction delay lasts the bot still moves but cannot attack.
                if (state.reactionTicks > 0) {
                    return;
                }

                // Hit chance starts at the difficulty base and is adjusted, e.g. MEDIUM 0.56 +
                // 0.08 combo − 0.16 owner sprinting − 0.10 owner airborne = 0.38.
                if (distance <= state.attackReach && state.attackCooldown <= 0 && bot.hasLineOfSight(owner)) {
                    double hitChance = difficulty.baseHitChance;
                    if (state.comboTicks > 0) {
                        hitChance += 0.08;
                    }
                    if (owner.isSprinting()) {
                        hitChance -= 0.16;
                    }
                    if (!owner.isOnGround()) {
                        hitChance -= 0.10;
                    }

                    if (ThreadLocalRandom.current().nextDouble() < hitChance) {
                        playAttackEffect(bot);
                        // comboDamage is 35% of attack damage with a floor of 1.0, so HARD deals
                        // 2.8 per landed hit.
                        owner.damage(difficulty.comboDamage, bot);
                        // The push points from bot to owner and is normalized in 3D, so a height
                        // difference shortens the horizontal part; a fixed knockbackY lift is
                        // added to the owner's current velocity.
                        Vector kb = owner.getLocation().toVector().subtract(bot.getLocation().toVector());
                        if (kb.lengthSquared() > 0.001) {
                            kb.normalize().multiply(state.knockbackStrength);
                            owner.setVelocity(owner.getVelocity().add(new Vector(kb.getX(), state.knockbackY, kb.getZ())));
                        }
                        // The upper bound is raised by one so the maximum is inclusive; HARD waits
                        // 9–14 runs, i.e. 18–28 ticks.
                        state.attackCooldown = ThreadLocalRandom.current().nextInt(difficulty.minAttackCooldown, difficulty.maxAttackCooldown + 1);
                        state.reactionTicks = ThreadLocalRandom.current().nextInt(1, 4);
                        if (ThreadLocalRandom.current().nextDouble() < 0.25) {
                            state.pauseTicks = ThreadLocalRandom.current().nextInt(1, 4);
                        }
                        if (ThreadLocalRandom.current().nextDouble() < difficulty.comboHitChance) {
                            state.comboTicks = ThreadLocalRandom.current().nextInt(3, 7);
                        }
                    } else {
                        // A miss sets a 6–11 run cooldown and a 1–2 run pause regardless of
                        // difficulty.
                        state.attackCooldown = ThreadLocalRandom.current().nextInt(6, 12);
                        state.pauseTicks = ThreadLocalRandom.current().nextInt(1, 3);
                    }
                }
            }
        }.runTaskTimer(plugin, 10L, 2L);
    }

    /**
     * Removes both mappings and the entity but leaves botStates; the old brain task deletes that
     * entry once it sees the entity gone.
     */
    private void despawnExistingBot(UUID ownerId) {
        UUID existingBotId = ownerToBot.remove(ownerId);
        if (existingBotId == null) return;

        botToOwner.remove(existingBotId);
        Entity entity = Bukkit.getEntity(existingBotId);
        if (entity != null && entity.isValid()) {
            entity.remove();
        }
    }

    /**
     * Entries are removed only if they still point at this exact pair, so a task for a replaced
     * bot cannot erase the newer bot's mappings.
     */
    private void cleanupMapping(UUID ownerId, UUID botId) {
        UUID mappedBot = ownerToBot.get(ownerId);
        if (mappedBot != null && mappedBot.equals(botId)) {
            ownerToBot.remove(ownerId);
        }

        UUID mappedOwner = botToOwner.get(botId);
        if (mappedOwner != null && mappedOwner.equals(ownerId)) {
            botToOwner.remove(botId);
        }

        botStates.remove(botId);
    }

    /**
     * atan2(-dx, dz) matches the game's yaw, where 0 faces +Z; a target due east (+X) gives -90°.
     * A ±8° jitter is added and pitch is kept. If setRotation throws, the yaw is applied by
     * teleporting the bot to its own location.
     */
    private void faceTowards(Zombie bot, Location target, BotBrainState state) {
        Location current = bot.getLocation();
        Vector delta = target.toVector().subtract(current.toVector());
        delta.setY(0);

        if (delta.lengthSquared() < 0.001) return;

        float yaw = (float) Math.toDegrees(Math.atan2(-delta.getX(), delta.getZ()));
        yaw += state.aimJitter;

        try {
            bot.setRotation(yaw, current.getPitch());
        } catch (Throwable ignored) {
            current.setYaw(yaw);
            bot.teleport(current);
        }
    }

    /**
     * Attributes the entity lacks are skipped silently instead of failing.
     */
    private void setAttribute(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    /**
     * Builds the head item at once from a name lookup so the bot has a head before the async
     * profile update finishes.
     */
    private ItemStack buildFallbackHead(String username) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta == null) return head;

        meta.setOwningPlayer(Bukkit.getOfflinePlayer(username));
        head.setItemMeta(meta);
        return head;
    }

    private void applyExactSkinAsync(Zombie bot, String username) {
        // Seeded by name alone, so the update looks the skin up by that name.
        PlayerProfile seed = Bukkit.createPlayerProfile(null, username);
        // The update completes off the main thread, so the equipment change is scheduled back onto
        // it; the bot is rechecked there since it may have died or been replaced meanwhile. Lookup
        // failures are swallowed, leaving the fallback head.
        seed.update().thenAccept(updatedProfile -> Bukkit.getScheduler().runTask(plugin, () -> {
            if (!bot.isValid() || bot.getEquipment() == null) return;

            ItemStack exactHead = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) exactHead.getItemMeta();
            if (meta == null) return;

            meta.setOwnerProfile(updatedProfile);
            exactHead.setItemMeta(meta);
            bot.getEquipment().setHelmet(exactHead);
        })).exceptionally(ex -> null);
    }

    private String pickBotName() {
        return BOT_NAMES.get(ThreadLocalRandom.current().nextInt(BOT_NAMES.size()));
    }

    private String pickSkinName() {
        return BOT_SKINS.get(ThreadLocalRandom.current().nextInt(BOT_SKINS.size()));
    }

    /**
     * Operators always pass; otherwise the rank name must equal "owner", ignoring case and
     * surrounding whitespace, and a null rank is refused.
     */
    private boolean canUse(Player player) {
        if (player.isOp()) return true;
        String rank = rankManager.getRankName(player.getUniqueId());
        return rank != null && rank.trim().equalsIgnoreCase("owner");
    }

    /**
     * For tracked bots, any target change is cancelled unless it is the owner, so the bot cannot
     * switch to other players, to mobs, or to no target at all; a switch to another player also
     * re-aims it at the owner.
     */
    @EventHandler
    public void onBotTarget(EntityTargetLivingEntityEvent event) {
        UUID ownerId = botToOwner.get(event.getEntity().getUniqueId());
        if (ownerId == null) return;

        if (event.getTarget() instanceof Player targetPlayer) {
            if (!targetPlayer.getUniqueId().equals(ownerId)) {
                event.setCancelled(true);
                Player owner = Bukkit.getPlayer(ownerId);
                if (owner != null && owner.isOnline() && event.getEntity() instanceof Zombie bot) {
                    bot.setTarget(owner);
                }
            }
            return;
        }

        event.setCancelled(true);
    }

    /**
     * Removing from botToOwner doubles as the check that the dead entity is a tracked bot;
     * untracked deaths are left alone. Drops and experience are cleared and the owner is notified.
     */
    @EventHandler
    public void onBotDeath(EntityDeathEvent event) {
        UUID botId = event.getEntity().getUniqueId();
        UUID ownerId = botToOwner.remove(botId);
        if (ownerId == null) return;

        ownerToBot.remove(ownerId);
        botStates.remove(botId);
        event.getDrops().clear();
        event.setDroppedExp(0);

        Player owner = Bukkit.getPlayer(ownerId);
        if (owner != null && owner.isOnline()) {
            owner.sendMessage(ChatColor.GREEN + "You defeated your PvP bot.");
        }
    }

    /**
     * Despawning on quit removes the bot and mappings; its brain task then finds the owner offline
     * and clears the leftover state.
     */
    @EventHandler
    public void onOwnerQuit(PlayerQuitEvent event) {
        despawnExistingBot(event.getPlayer().getUniqueId());
    }

    /**
     * Two cases share this handler. If the victim is a tracked bot, damage is cancelled unless its
     * owner hit it directly, so projectiles and other players have no effect. If the victim is the
     * owner hit by their own bot, the bot gains a combo window and a speed burst.
     */
    @EventHandler
    public void onBotFight(EntityDamageByEntityEvent event) {
        UUID botId = event.getEntity().getUniqueId();
        UUID ownerId = botToOwner.get(botId);
        if (ownerId != null) {
            if (!(event.getDamager() instanceof Player attacker) || !attacker.getUniqueId().equals(ownerId)) {
                event.setCancelled(true);
                return;
            }

            BotBrainState state = botStates.get(botId);
            if (state != null) {
                // A hit from the owner makes the bot retreat for 3–6 runs, delays its next attack,
                // pauses it briefly, adds a speed burst and may flip its strafe side.
                state.retreatTicks = ThreadLocalRandom.current().nextInt(3, 7);
                state.reactionTicks = ThreadLocalRandom.current().nextInt(1, 4);
                state.pauseTicks = ThreadLocalRandom.current().nextInt(1, 3);
                state.sprintBurstTicks = ThreadLocalRandom.current().nextInt(4, 10);
                if (ThreadLocalRandom.current().nextDouble() < 0.4) {
                    state.strafeDirection *= -1;
                }
            }
            return;
        }

        if (event.getEntity() instanceof Player player && event.getDamager() instanceof Zombie bot) {
            // Players hit by a zombie that is not their own tracked bot are ignored.
            if (!player.getUniqueId().equals(botToOwner.getOrDefault(bot.getUniqueId(), new UUID(0, 0)))) {
                return;
            }
            BotBrainState state = botStates.get(bot.getUniqueId());
            if (state != null) {
                state.comboTicks = ThreadLocalRandom.current().nextInt(2, 5);
                state.sprintBurstTicks = ThreadLocalRandom.current().nextInt(4, 8);
            }
        }
    }

    /**
     * Any error from the arm-swing animation is ignored so the sweep sound still plays.
     */
    private void playAttackEffect(Zombie bot) {
        try {
            bot.swingMainHand();
        } catch (Throwable ignored) {
        }
        bot.getWorld().playSound(bot.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.8f, 1.0f);
    }

    /**
     * Suggests only for the first argument, matching full difficulty names by lowercase prefix; an
     * empty partial returns all three, and the short aliases parse accepts are not suggested.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        String partial = args[0].toLowerCase(Locale.ROOT);
        List<String> options = List.of("easy", "medium", "hard");
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(partial)) out.add(option);
        }
        return out;
    }

    /**
     * Per-level tuning in constructor order; several values feed BotBrainState, and comboDamage is
     * derived rather than passed in.
     */
    private enum Difficulty {
        EASY("Easy", 24.0, 4.0, 0.26, 0.12, 1, 0.08, 0.11, 0.01, 0.04, 0.06, 0.44, 15, 24),
        MEDIUM("Medium", 40.0, 6.0, 0.29, 0.18, 2, 0.12, 0.15, 0.03, 0.08, 0.12, 0.56, 12, 18),
        HARD("Hard", 60.0, 8.0, 0.33, 0.25, 3, 0.18, 0.20, 0.05, 0.12, 0.18, 0.68, 9, 14);

        private final String displayName;
        private final double maxHealth;
        private final double attackDamage;
        private final double movementSpeed;
        private final double knockbackResistance;
        private final int sharpnessLevel;
        private final double strafePower;
        private final double forwardBoost;
        private final double jumpChance;
        private final double strafeChance;
        private final double comboHitChance;
        private final double baseHitChance;
        private final int minAttackCooldown;
        private final int maxAttackCooldown;
        private final double comboDamage;

        Difficulty(String displayName, double maxHealth, double attackDamage, double movementSpeed, double knockbackResistance,
                   int sharpnessLevel, double strafePower, double forwardBoost, double jumpChance,
                   double strafeChance, double comboHitChance, double baseHitChance,
                   int minAttackCooldown, int maxAttackCooldown) {
            this.displayName = displayName;
            this.maxHealth = maxHealth;
            this.attackDamage = attackDamage;
            this.movementSpeed = movementSpeed;
            this.knockbackResistance = knockbackResistance;
            this.sharpnessLevel = sharpnessLevel;
            this.strafePower = strafePower;
            this.forwardBoost = forwardBoost;
            this.jumpChance = jumpChance;
            this.strafeChance = strafeChance;
            this.comboHitChance = comboHitChance;
            this.baseHitChance = baseHitChance;
            this.minAttackCooldown = minAttackCooldown;
            this.maxAttackCooldown = maxAttackCooldown;
            this.comboDamage = Math.max(1.0, attackDamage * 0.35);
        }

        /**
         * Lowercasing with Locale.ROOT keeps matching independent of the server locale; each level
         * accepts its full name and first letter, and MEDIUM also accepts one alternate spelling.
         */
        private static Difficulty parse(String raw) {
            if (raw == null) return null;
            return switch (raw.toLowerCase(Locale.ROOT)) {
                case "easy", "e" -> EASY;
                case "medium", "medeum", "m" -> MEDIUM;
                case "hard", "h" -> HARD;
                default -> null;
            };
        }
    }

    /**
     * Fixed tuning derived once from the difficulty, plus countdown timers that the brain task and
     * damage handler set and tick() decrements once per run.
     */
    private static class BotBrainState {
        private final double baseForwardSpeed;
        private final double strafePower;
        private final double backpedalSpeed;
        private final double sprintBonus;
        private final double microForward;
        private final double predictionFactor;
        private final double preferredDistanceMin;
        private final double preferredDistanceMax;
        private final double attackReach;
        private final double knockbackStrength;
        private final double knockbackY;

        private int attackCooldown;
        private int strafeTicks;
        private int retreatTicks;
        private int reactionTicks;
        private int jumpCooldown;
        private int sprintBurstTicks;
        private int comboTicks;
        private int strafeDirection;
        private int pauseTicks;
        private float aimJitter;
        private int jitterTicks;

        /**
         * Derived values for MEDIUM: strafe 0.08 + 0.12 = 0.20, backpedal 0.10 + 0.0825 = 0.1825,
         * knockback 0.28 + 0.024 = 0.304, lift 0.16 + 0.012 = 0.172. Distances are fixed for every
         * level. The first attack waits a full cooldown and a 4–8 run reaction delay.
         */
        private BotBrainState(Difficulty difficulty) {
            this.baseForwardSpeed = 0.12 + (difficulty.forwardBoost);
            this.strafePower = 0.08 + difficulty.strafePower;
            this.backpedalSpeed = 0.10 + (difficulty.forwardBoost * 0.55);
            this.sprintBonus = 0.05 + (difficulty.forwardBoost * 0.25);
            this.microForward = 0.01 + (difficulty.forwardBoost * 0.05);
            this.predictionFactor = 0.20 + (difficulty.forwardBoost * 0.35);
            this.preferredDistanceMin = 1.9;
            this.preferredDistanceMax = 3.0;
            this.attackReach = 2.8;
            this.knockbackStrength = 0.28 + (difficulty.comboHitChance * 0.20);
            this.knockbackY = 0.16 + (difficulty.jumpChance * 0.40);
            this.attackCooldown = ThreadLocalRandom.current().nextInt(difficulty.minAttackCooldown, difficulty.maxAttackCooldown + 1);
            this.reactionTicks = ThreadLocalRandom.current().nextInt(4, 9);
            this.strafeDirection = ThreadLocalRandom.current().nextBoolean() ? 1 : -1;
            this.aimJitter = ThreadLocalRandom.current().nextFloat(-8.0f, 8.0f);
            this.jitterTicks = ThreadLocalRandom.current().nextInt(4, 10);
        }

        /**
         * Each positive counter drops by one and stops at zero; when the jitter timer reaches zero
         * the aim offset is re-rolled, so it changes every 5–10 runs.
         */
        private void tick() {
            if (attackCooldown > 0) attackCooldown--;
            if (strafeTicks > 0) strafeTicks--;
            if (retreatTicks > 0) retreatTicks--;
            if (reactionTicks > 0) reactionTicks--;
            if (jumpCooldown > 0) jumpCooldown--;
            if (sprintBurstTicks > 0) sprintBurstTicks--;
            if (comboTicks > 0) comboTicks--;
            if (pauseTicks > 0) pauseTicks--;
            if (jitterTicks > 0) {
                jitterTicks--;
            } else {
                aimJitter = ThreadLocalRandom.current().nextFloat(-8.0f, 8.0f);
                jitterTicks = ThreadLocalRandom.current().nextInt(4, 10);
            }
        }
    }
}
