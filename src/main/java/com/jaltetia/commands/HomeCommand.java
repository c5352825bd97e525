/*
 * Runs a player home system: a chest-style menu that lists homes, a per-home edit menu for icons
 * and deletion, several command aliases, and teleports with an optional warmup. Both menus are
 * recognised in the click handler only by their inventory titles, so the titles, slot layouts and
 * display names built in the open methods must match what the click handler parses. Home keys are
 * handled in lowercase throughout. The one piece of shared state is the map of pending warmup
 * tasks, keyed by player UUID.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.CombatManager;
import com.jaltetia.manager.HomeManager;
import com.jaltetia.manager.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance is meant to serve as the command executor, the tab completer and the listener, so
 * all three share the pending-task map.
 */
public class HomeCommand implements CommandExecutor, TabCompleter, Listener {

    /**
     * The click handler compares the view title to this exact string, so any change here also
     * changes which inventories get intercepted.
     */
    private static final String GUI_TITLE =
        ChatColor.DARK_GREEN.toString() + ChatColor.BOLD + "Your Homes";

    /**
     * The edit menu title is this prefix plus the home name, and the click handler gets the name
     * back by cutting the prefix off.
     */
    private static final String EDIT_GUI_PREFIX =
        ChatColor.DARK_AQUA.toString() + ChatColor.BOLD + "Edit: ";

    /**
     * Entry i is shown in slot 9 + i of the edit menu, and a click on slot s reads entry s - 9.
     * The nine entries fill slots 9 to 17 exactly, so this list must stay in step with ICON_LABELS
     * and with that slot range.
     */
    private static final List<Material> ICON_PRESETS = Arrays.asList(
        Material.OAK_LOG,
        Material.WHEAT,
        Material.GOLD_INGOT,
        Material.IRON_PICKAXE,
        Material.NETHERRACK,
        Material.END_STONE,
        Material.CAMPFIRE,
        Material.BLUE_STAINED_GLASS,
        Material.COMPASS
    );

    /**
     * Parallel to ICON_PRESETS by index: label i names icon i.
     */
    private static final List<String> ICON_LABELS = Arrays.asList(
        "Base", "Farm", "Shop", "Mine", "Nether", "End", "Camp", "Ocean", "Other"
    );

    private final JavaPlugin plugin;
    private final HomeManager homeManager;
    private final CombatManager combatManager;
    private final SettingsManager settingsManager;
    /**
     * Holds the scheduler task id of each player's running warmup. A new warmup cancels and
     * replaces the old one, so each player has at most one entry.
     */
    private final Map<UUID, Integer> pendingHomeTasks = new HashMap<>();

    public HomeCommand(JavaPlugin plugin, HomeManager homeManager, CombatManager combatManager, SettingsManager settingsManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
        this.combatManager = combatManager;
        this.settingsManager = settingsManager;
    }

    // ── Main homes GUI ────────────────────────────────────────────────────────

    public void openGui(Player player) {
        Map<String, Location> homes = homeManager.getHomes(player.getUniqueId());
        int limit = homeManager.getHomeLimit(player);

        // One slot is added for the Add or Limit button. For example, 8 homes need 9 slots, which
        // is 1 row, while 9 homes need 10 slots, which rounds up to 2 rows. Zero homes still give
        // 1 row.
        int rows = Math.max(1, (int) Math.ceil((homes.size() + 1) / 9.0));
        // The cap is 6 rows, the largest chest size, which is 54 slots.
        if (rows > 6) rows = 6;
        int size = rows * 9;

        Inventory gui = Bukkit.createInventory(null, size, GUI_TITLE);

        ItemStack border = makeItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        // Every slot is filled with panes first. The click handler ignores pane clicks, so
        // empty-looking slots do nothing.
        for (int i = 0; i < size; i++) gui.setItem(i, border);

        List<String> homeNames = new ArrayList<>(homes.keySet());

        int slot = 0;
        for (String name : homeNames) {
            // The last slot is kept free for the button, so with the cap at most 53 homes are
            // shown.
            if (slot >= size - 1) break;
            Location loc = homes.get(name);
            // A home whose location or world is missing still gets an entry, shown as world
            // "unknown" with "?" coordinates.
            String world = (loc != null && loc.getWorld() != null) ? loc.getWorld().getName() : "unknown";
            List<String> lore = Arrays.asList(
                ChatColor.GRAY + "World: " + ChatColor.WHITE + world,
                ChatColor.GRAY + "X: " + ChatColor.WHITE + (loc != null ? (int) loc.getX() : "?")
                    + ChatColor.GRAY + "  Y: " + ChatColor.WHITE + (loc != null ? (int) loc.getY() : "?")
                    + ChatColor.GRAY + "  Z: " + ChatColor.WHITE + (loc != null ? (int) loc.getZ() : "?"),
                "",
                ChatColor.GREEN + "Left-click " + ChatColor.GRAY + "to teleport",
                ChatColor.YELLOW + "Right-click " + ChatColor.GRAY + "to edit / change icon"
            );
            // The display name is the home name in green. The click handler strips the colour and
            // lowercases it to get the key back.
            gui.setItem(slot, makeItem(
                homeManager.getHomeIcon(player.getUniqueId(), name),
                ChatColor.GREEN + name,
                lore
            ));
            slot++;
        }

        // The button goes in the first slot after the last home entry.
        if (homes.size() < limit) {
            List<String> addLore = Arrays.asList(
                ChatColor.GRAY + "Homes: " + ChatColor.YELLOW + homes.size() + ChatColor.GRAY + "/" + limit,
                "",
                ChatColor.GREEN + "Click to set a home at your location"
            );
            gui.setItem(slot, makeItem(
                Material.LIME_WOOL,
                ChatColor.GREEN.toString() + ChatColor.BOLD + "Add Home",
                addLore
            ));
        } else {
            List<String> fullLore = Arrays.asList(
                ChatColor.RED + "Limit reached (" + limit + "/" + limit + ").",
                ChatColor.GRAY + "Delete a home to add a new one."
            );
            gui.setItem(slot, makeItem(
                Material.RED_WOOL,
                ChatColor.RED.toString() + ChatColor.BOLD + "Home Limit Reached",
                fullLore
            ));
        }

        player.openInventory(gui);
    }

    // ── Inventory click ───────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String viewTitle = event.getView().getTitle();
        boolean isMainGui = GUI_TITLE.equals(viewTitle);
        boolean isEditGui = viewTitle.startsWith(EDIT_GUI_PREFIX);
        if (!isMainGui && !isEditGui) return;

        // The event is cancelled before any other check, so while either menu is open, clicks in
        // the player's own inventory can't move items either.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Only clicks in the top (menu) inventory go on to trigger actions.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory()))
            return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        if (clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;

        // ── Edit GUI ──────────────────────────────────────────────────────────
        if (isEditGui) {
            // The home being edited is recovered from the title, because openEditGui puts it
            // there.
            String homeName = viewTitle.substring(EDIT_GUI_PREFIX.length());
            int slot = event.getSlot();

            // Slots 18 and 26 and the range 9 to 17 must match the layout built in openEditGui.
            if (slot == 18) { // Back arrow
                openGui(player);
                return;
            }
            if (slot == 26) { // Delete
                homeManager.deleteHome(player.getUniqueId(), homeName);
                player.sendMessage(ChatColor.RED + "Home " + ChatColor.YELLOW + homeName + ChatColor.RED + " deleted.");
                openGui(player);
                return;
            }
            if (slot >= 9 && slot <= 17) { // Icon selection
                // Slot 9 maps to preset index 0 and slot 17 maps to index 8.
                Material newIcon = ICON_PRESETS.get(slot - 9);
                homeManager.setHomeIcon(player.getUniqueId(), homeName, newIcon);
                player.sendMessage(ChatColor.GREEN + "Icon updated for home " + ChatColor.YELLOW + homeName + ChatColor.GREEN + ".");
                // The menu is rebuilt so the "Currently selected" marker moves to the new icon.
                openEditGui(player, homeName);
                return;
            }
            return;
        }

        // ── Main GUI ──────────────────────────────────────────────────────────
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) return;
        // Buttons are identified by their visible text with colours removed, not by material.
        String rawName = ChatColor.stripColor(meta.getDisplayName()).trim();

        if (rawName.equals("Add Home")) {
            // The limit is checked again here because the menu may be out of date, for example if
            // a home was added by command while it was open.
            player.closeInventory();
            Map<String, Location> existing = homeManager.getHomes(player.getUniqueId());
            int limit = homeManager.getHomeLimit(player);
            if (existing.size() >= limit) {
                player.sendMessage(ChatColor.RED + "You've reached your home limit (" + limit + ").");
                return;
            }
            // Pick the first free "homeN" name so an existing home is never overwritten
            int index = existing.size() + 1;
            while (existing.containsKey("home" + index)) index++;
            // Numbering starts at the home count plus one and skips names already taken. For
            // example, with home1 and home3 it tries home3, which exists, and then picks home4.
            String newName = "home" + index;
            homeManager.setHome(player.getUniqueId(), newName, player.getLocation());
            player.sendMessage(ChatColor.GREEN + "Home set as " + ChatColor.YELLOW + newName + ChatColor.GREEN + "!");
            openGui(player);
            return;
        }

        if (rawName.equals("Home Limit Reached")) return;

        // It's a home entry — rawName lowercased is the home key
        String homeName = rawName.toLowerCase();
        // Fetched before the branch, although only the teleport branch reads it.
        Map<String, Location> homes = homeManager.getHomes(player.getUniqueId());

        // Right-click opens the editor. Any other click type, such as a left or middle click,
        // tries to teleport.
        if (event.isRightClick()) {
            openEditGui(player, homeName);
        } else {
            Location loc = homes.get(homeName);
            // The menu stays open when no location is stored under that key.
            if (loc == null) {
                player.sendMessage(ChatColor.RED + "Could not load that home (world may not be loaded).");
                return;
            }
            // The menu is closed before the teleport starts, even if combat later blocks it.
            player.closeInventory();
            startHomeTeleport(player, homeName, loc);
        }
    }

    // ── Edit GUI ──────────────────────────────────────────────────────────────

    private void openEditGui(Player player, String homeName) {
        String title = EDIT_GUI_PREFIX + homeName;
        // The edit menu is three rows: borders, icon presets in the middle row, and Back and
        // Delete in the bottom corners.
        Inventory gui = Bukkit.createInventory(null, 27, title);

        ItemStack border = makeItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        for (int i = 0; i < 27; i++) gui.setItem(i, border);

        // Icon preset options on row 2 (slots 9–17)
        Material current = homeManager.getHomeIcon(player.getUniqueId(), homeName);
        for (int i = 0; i < ICON_PRESETS.size(); i++) {
            Material mat = ICON_PRESETS.get(i);
            List<String> lore = new ArrayList<>();
            // Materials are enum constants, so comparing by identity is enough to mark the current
            // icon.
            if (mat == current) lore.add(ChatColor.YELLOW + "✔ Currently selected");
            else lore.add(ChatColor.GRAY + "Click to select");
            gui.setItem(9 + i, makeItem(mat, ChatColor.WHITE + ICON_LABELS.get(i), lore));
        }

        // Back button
        gui.setItem(18, makeItem(Material.ARROW,
            ChatColor.YELLOW + "← Back",
            List.of(ChatColor.GRAY + "Return to homes")));

        // Delete button
        gui.setItem(26, makeItem(Material.RED_WOOL,
            ChatColor.RED.toString() + ChatColor.BOLD + "Delete Home",
            List.of(ChatColor.GRAY + "Permanently removes " + ChatColor.WHITE + homeName)));

        player.openInventory(gui);
    }

    // ── Command handling (aliases) ────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders are turned away, since every action needs a
        // location or an inventory.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // The typed label, not the command name, picks the action, so one executor serves every
        // alias. A label not listed here falls through to the default message.
        switch (label.toLowerCase()) {
            case "home" -> {
                if (args.length == 0) { openGui(player); return true; }
                // The name is lowercased so it matches the lowercase keys.
                String homeName = args[0].toLowerCase();
                if (!homeManager.hasHome(player.getUniqueId(), homeName)) {
                    player.sendMessage(ChatColor.RED + "Home '" + homeName + "' not found.");
                    return true;
                }
                Location loc = homeManager.getHomes(player.getUniqueId()).get(homeName);
                if (loc == null) { player.sendMessage(ChatColor.RED + "Could not load that home (world may not be loaded)."); return true; }
                startHomeTeleport(player, homeName, loc);
            }
            case "homes" -> openGui(player);
            case "sethome" -> {
                // With no argument the home is named "home".
                String name = (args.length > 0 ? args[0] : "home").toLowerCase();
                Map<String, Location> existing = homeManager.getHomes(player.getUniqueId());
                int limit = homeManager.getHomeLimit(player);
                // Re-setting an existing name is allowed even at the limit, because it overwrites
                // instead of adding.
                if (!existing.containsKey(name) && existing.size() >= limit) {
                    player.sendMessage(ChatColor.RED + "You can only have " + limit + " home(s).");
                    return true;
                }
                homeManager.setHome(player.getUniqueId(), name, player.getLocation());
                player.sendMessage(ChatColor.GREEN + "Home " + ChatColor.YELLOW + name + ChatColor.GREEN + " set!");
            }
            case "delhome" -> {
                String name = (args.length > 0 ? args[0] : "").toLowerCase();
                // A missing argument turns into an empty name, which prints usage instead of
                // trying a lookup.
                if (name.isEmpty()) { player.sendMessage(ChatColor.RED + "Usage: /delhome <name>"); return true; }
                if (!homeManager.hasHome(player.getUniqueId(), name)) {
                    player.sendMessage(ChatColor.RED + "Home '" + name + "' not found.");
                    return true;
                }
                homeManager.deleteHome(player.getUniqueId(), name);
                player.sendMessage(ChatColor.GREEN + "Home " + ChatColor.YELLOW + name + ChatColor.GREEN + " deleted.");
            }
            default -> player.sendMessage(ChatColor.RED + "Unknown home command.");
        }
        // True is always returned, so Bukkit never prints the command's own usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) return List.of();
        // Only the first argument is completed.
        if (args.length != 1) return List.of();
        return switch (alias.toLowerCase()) {
            // Home keys are matched against the typed prefix in lowercase.
            case "home", "delhome" -> homeManager.getHomes(player.getUniqueId()).keySet().stream()
                    .filter(n -> n.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
            // For sethome only the default name is offered.
            case "sethome" -> List.of("home");
            default -> List.of();
        };
    }

    /**
     * The order of checks is: combat blocks everything, then the player's warmup setting decides
     * between an instant teleport and a delayed task.
     */
    private void startHomeTeleport(Player player, String homeName, Location target) {
        if (combatManager.isInCombat(player.getUniqueId())) {
            long seconds = combatManager.getRemainingSeconds(player.getUniqueId());
            player.sendMessage(ChatColor.RED + "You cannot use /home in combat. Wait " + seconds + "s.");
            return;
        }

        if (!settingsManager.isHomeWarmupEnabled(player.getUniqueId())) {
            player.teleport(target);
            player.sendMessage(ChatColor.GREEN + "Teleported to home " + ChatColor.YELLOW + homeName + ChatColor.GREEN + ".");
            return;
        }

        // Starting a new warmup cancels any earlier one, so only the latest target can fire.
        Integer existingTask = pendingHomeTasks.remove(player.getUniqueId());
        if (existingTask != null) {
            Bukkit.getScheduler().cancelTask(existingTask);
        }

        // A copy is taken so later movement doesn't change the reference point.
        Location start = player.getLocation().clone();
        player.sendMessage(ChatColor.YELLOW + "Teleporting to home " + ChatColor.GOLD + homeName + ChatColor.YELLOW + " in 5 seconds. Do not move or enter combat.");

        // 100 ticks is 5 seconds at the server's standard 20 ticks per second, which matches the
        // message above. The task runs on the main thread.
        int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            // The task removes its own entry first, so the map never keeps ids of finished tasks,
            // even when it then cancels.
            pendingHomeTasks.remove(player.getUniqueId());
            if (!player.isOnline() || player.isDead()) {
                return;
            }

            // Combat and movement are checked again at expiry because either can start during the
            // wait.
            if (combatManager.isInCombat(player.getUniqueId())) {
                long seconds = combatManager.getRemainingSeconds(player.getUniqueId());
                player.sendMessage(ChatColor.RED + "Home teleport cancelled because you are in combat (" + seconds + "s).");
                return;
            }

            Location current = player.getLocation();
            // Movement is judged by block, so turning the head or moving within the same block
            // doesn't cancel.
            boolean moved = !sameBlockPosition(start, current);
            if (moved) {
                player.sendMessage(ChatColor.RED + "Home teleport cancelled because you moved.");
                return;
            }

            player.teleport(target);
            player.sendMessage(ChatColor.GREEN + "Teleported to home " + ChatColor.YELLOW + homeName + ChatColor.GREEN + ".");
        }, 100L);

        // The id is stored right after scheduling, and the task can't run before this returns
        // because it runs later on the same main thread.
        pendingHomeTasks.put(player.getUniqueId(), taskId);
    }

    private boolean sameBlockPosition(Location a, Location b) {
        // A missing world on either side counts as moved, so the teleport is cancelled.
        if (a.getWorld() == null || b.getWorld() == null) return false;
        // Worlds are compared by UID rather than by object identity.
        if (!a.getWorld().getUID().equals(b.getWorld().getUID())) return false;
        return a.getBlockX() == b.getBlockX() && a.getBlockY() == b.getBlockY() && a.getBlockZ() == b.getBlockZ();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private ItemStack makeItem(Material mat, String name, List<String> lore) {
        // A null lore leaves lore unset. If the material has no meta, the bare item is returned
        // without a name.
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}
