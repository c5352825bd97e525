/*
 * Gives players kits, either by name through the command or by clicking an icon in a chest menu
 * that this same class builds and listens to. onCommand sends a first argument to claim and
 * otherwise opens the menu, and the click handler turns a clicked icon back into a kit name and
 * calls the same claim, so the rank, cooldown and delivery rules live in one place. KitManager
 * supplies the kits and stores cooldowns, and RankManager supplies each player's rank. Menu clicks
 * are handled only if the class is also registered as an event listener.
 */
package com.jaltetia.commands;

import com.jaltetia.manager.KitManager;
import com.jaltetia.manager.KitManager.KitData;
import com.jaltetia.manager.RankManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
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

public class KitCommand implements CommandExecutor, TabCompleter, Listener {

    /** The menu is recognised by this title alone, so it must stay unique among inventory titles. */
    private static final String TITLE = ChatColor.DARK_GREEN.toString() + ChatColor.BOLD + "Kits";

    private final KitManager kitManager;
    private final RankManager rankManager;

    public KitCommand(KitManager kitManager, RankManager rankManager) {
        this.kitManager = kitManager;
        this.rankManager = rankManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console cannot hold items or open a chest, so it is turned away for both the claim
        // and the menu.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // Only the first argument is read, as the kit name; anything after it is ignored.
        if (args.length > 0) {
            claim(player, args[0]);
        } else {
            openMenu(player);
        }
        return true;
    }

    private void openMenu(Player player) {
        List<KitData> kits = kitManager.getAllKits();
        if (kits.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "No kits have been created yet.");
            return;
        }
        // Rounds the kit count up to whole rows of nine, as chest inventories need, and caps it at
        // 54 (six rows): 10 kits give ((10-1)/9+1)*9 = 18 slots, and 60 kits give 54.
        int size = Math.min(54, ((kits.size() - 1) / 9 + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, size, TITLE);
        // Kits past the 54th get no icon, so they can only be claimed by name.
        for (int i = 0; i < Math.min(kits.size(), size); i++) {
            KitData kit = kits.get(i);
            // The icon takes the material of the kit's first item, or a chest when the kit has no
            // items.
            ItemStack icon = new ItemStack(kit.items().isEmpty() ? Material.CHEST : kit.items().get(0).getType());
            ItemMeta meta = icon.getItemMeta();
            // An icon without meta gets no display name, and the click handler then ignores it.
            if (meta != null) {
                // The click handler reads the kit name back from this display name.
                meta.setDisplayName(ChatColor.GREEN + kit.name());
                meta.setLore(List.of(
                    ChatColor.GRAY + "Rank: " + ChatColor.WHITE + kit.requiredRank(),
                    ChatColor.GRAY + "Cooldown: " + ChatColor.WHITE + kit.cooldownSeconds() + "s",
                    "",
                    ChatColor.YELLOW + "Click to claim"
                ));
                icon.setItemMeta(meta);
            }
            inv.setItem(i, icon);
        }
        player.openInventory(inv);
    }

    private void claim(Player player, String name) {
        KitData kit = kitManager.getKit(name);
        if (kit == null) {
            player.sendMessage(ChatColor.RED + "Kit '" + name + "' not found.");
            return;
        }
        String required = kit.requiredRank();
        // Ops skip the rank check, and a required rank of "all" in any case lets anyone claim; the
        // rank comparison below also ignores case.
        if (!player.isOp() && !required.equalsIgnoreCase("all")) {
            String rank = rankManager.getRankName(player.getUniqueId());
            // A player with no rank counts as Member, as RankPermissionManager does.
            if (!required.equalsIgnoreCase(rank == null ? "Member" : rank)) {
                player.sendMessage(ChatColor.RED + "You need the " + required + " rank to claim this kit.");
                return;
            }
        }
        // Reached only once the rank check has passed; any value above zero blocks the claim and
        // is shown in seconds.
        long remaining = kitManager.getRemainingCooldown(player.getUniqueId(), kit.name());
        if (remaining > 0) {
            player.sendMessage(ChatColor.RED + "You must wait " + remaining + "s before claiming this kit again.");
            return;
        }
        // Stacks that do not fit are dropped at the player's feet rather than lost.
        for (ItemStack item : kit.items()) {
            // Each stack is cloned so the kit's stored items are not the ones handed out; addItem
            // returns the stacks that did not fit, which are then dropped.
            player.getInventory().addItem(item.clone()).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        }
        // The cooldown is set only after the items have been given, so failed checks above never
        // start it.
        kitManager.setCooldown(player.getUniqueId(), kit.name(), kit.cooldownSeconds());
        player.sendMessage(ChatColor.GREEN + "You received the kit " + ChatColor.YELLOW + kit.name() + ChatColor.GREEN + ".");
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Any other inventory is left alone; for this menu every click, in either inventory, is
        // cancelled on the next line.
        if (!TITLE.equals(event.getView().getTitle())) return;
        // Cancelled first, so no icon can be taken from the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Negative raw slots are clicks outside the window and slots at or past the top
        // inventory's size are the player's own inventory; both are ignored.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        if (!clicked.hasItemMeta() || !clicked.getItemMeta().hasDisplayName()) return;
        // The menu is closed before claiming, and the kit name is the display name with colour
        // codes stripped, so a green "starter" becomes "starter".
        player.closeInventory();
        claim(player, ChatColor.stripColor(clicked.getItemMeta().getDisplayName()));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, with kit names that start with the typed text in
        // lower case.
        if (args.length != 1) return List.of();
        return kitManager.getAllKits().stream()
                .map(KitData::name)
                .filter(n -> n.startsWith(args[0].toLowerCase()))
                .toList();
    }
}
