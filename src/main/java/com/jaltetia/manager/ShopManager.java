/*
 * Runs a chest-GUI item shop that sells server items for money. The constructor sorts each
 * shop-eligible Material into one category list. openCategoryMenu shows one icon per category, and
 * openShop shows one 45-item page of a category with buttons in the bottom row. onShopClick
 * recognises both views by their inventory titles, cancels every click in them, and then either
 * navigates or buys 1 or 64 of the clicked item through EconomyManager. The page and category each
 * player last opened are kept in two maps keyed by UUID string: openShop writes them and the click
 * handler reads them back. Prices come from the plugin config under shop-prices.<MATERIAL>, with a
 * name-based default table as the fallback.
 */
package com.jaltetia.manager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class ShopManager implements Listener {

    /**
     * Every shop page title starts with this prefix, and onShopClick finds shop pages by testing
     * for it, so changing it changes which open inventories are treated as shop pages.
     */
    private static final String SHOP_TITLE_PREFIX = ChatColor.BLUE + "Shop";
    /**
     * Exact title of the category menu; onShopClick tests for it before it tests the shop prefix.
     */
    private static final String SHOP_CATEGORY_TITLE = ChatColor.DARK_BLUE + "Shop Categories";
    /**
     * Items per page: the top five rows (slots 0–44) of the 54-slot shop view. The bottom row,
     * slots 45–53, is left for the buttons.
     */
    private static final int PAGE_SIZE = 45;

    private final JavaPlugin plugin;
    private final EconomyManager economyManager;
    /**
     * Shop items per category. The constructor fills and sorts them once, and afterwards openShop
     * only reads them.
     */
    private final Map<ShopCategory, List<Material>> categoryItems = new EnumMap<>(ShopCategory.class);
    /**
     * Materials that isAllowedInShop refuses even when they pass its other checks; JIGSAW, for
     * example, is kept out only by this set.
     */
    private final Set<Material> blocked = new HashSet<>();
    /**
     * Last page each player opened, keyed by UUID string. openShop stores the value after clamping
     * it, so it is a valid page for the category stored with it.
     */
    private final Map<String, Integer> openPage = new HashMap<>();
    /**
     * Last category each player opened, paired with openPage. onShopClick falls back to MISC and
     * page 1 when a player has no entry.
     */
    private final Map<String, ShopCategory> openCategory = new HashMap<>();

    /**
     * The shop contents are computed here from Material.values(), so the items on offer are fixed
     * for this instance. Prices are still read from the config each time an item is built or
     * bought.
     */
    public ShopManager(JavaPlugin plugin, EconomyManager economyManager) {
        this.plugin = plugin;
        this.economyManager = economyManager;
        
        blocked.add(Material.COMMAND_BLOCK); blocked.add(Material.CHAIN_COMMAND_BLOCK);
        blocked.add(Material.REPEATING_COMMAND_BLOCK); blocked.add(Material.BARRIER);
        blocked.add(Material.STRUCTURE_BLOCK); blocked.add(Material.STRUCTURE_VOID);
        blocked.add(Material.JIGSAW); blocked.add(Material.DEBUG_STICK);
        blocked.add(Material.BEDROCK); blocked.add(Material.COMMAND_BLOCK_MINECART);
        blocked.add(Material.LIGHT); blocked.add(Material.KNOWLEDGE_BOOK);
        blocked.add(Material.SPAWNER); blocked.add(Material.END_PORTAL_FRAME); 
        blocked.add(Material.REINFORCED_DEEPSLATE);

        // Each category gets a list first, so the get() below never returns null, even for a
        // category that ends up empty.
        for (ShopCategory category : ShopCategory.values()) {
            categoryItems.put(category, new ArrayList<>());
        }

        // Each allowed material lands in exactly one category: the first group it matches in
        // resolveCategory.
        for (Material material : Material.values()) {
            if (!isAllowedInShop(material)) continue;
            categoryItems.get(resolveCategory(material)).add(material);
        }

        // Sorting alphabetically by enum name, e.g. ACACIA_BOAT before OAK_BOAT, fixes which page
        // and slot each item appears on.
        for (List<Material> list : categoryItems.values()) {
            list.sort(Comparator.comparing(Enum::name));
        }
    }

    /**
     * Gate for both the shop contents and setCustomPrice. It rejects null, materials that are not
     * items, and AIR. It then rejects every spawn egg by name suffix, then the creative-only list,
     * then the blocked set.
     */
    public boolean isAllowedInShop(Material material) {
        if (material == null || !material.isItem() || material == Material.AIR) return false;
        if (material.name().endsWith("_SPAWN_EGG")) return false;
        if (isCreativeOnlyItem(material)) return false; 
        return !blocked.contains(material);
    }
    
    /**
     * Matches either an exact constant or a name fragment, so every material whose name contains
     * COMMAND_BLOCK or STRUCTURE_ is caught, including COMMAND_BLOCK_MINECART, STRUCTURE_BLOCK and
     * STRUCTURE_VOID.
     */
    private boolean isCreativeOnlyItem(Material m) {
        return m == Material.PETRIFIED_OAK_SLAB || m.name().contains("COMMAND_BLOCK") || 
               m.name().contains("STRUCTURE_") || m == Material.DEBUG_STICK || 
               m == Material.BARRIER || m == Material.LIGHT || 
               m == Material.KNOWLEDGE_BOOK || m == Material.SPAWNER || 
               m == Material.END_PORTAL_FRAME || m == Material.BEDROCK ||
               m == Material.REINFORCED_DEEPSLATE;
    }

    /**
     * Shows one icon per ShopCategory in a three-row inventory. onShopClick picks the category
     * from the clicked icon's Material, so the icons must differ between categories.
     */
    public void openCategoryMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, SHOP_CATEGORY_TITLE);
        // Start at the second slot of the middle row.
        int slot = 10;

        for (ShopCategory category : ShopCategory.values()) {
            ItemStack icon = new ItemStack(category.icon);
            ItemMeta meta = icon.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.YELLOW + category.displayName);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Click to open " + category.displayName + " items");
                meta.setLore(lore);
                icon.setItemMeta(meta);
            }

            inv.setItem(slot, icon);
            slot++;
            // Slot 17 is the right edge of the middle row, so the wrap jumps to 19, the second
            // slot of the bottom row. The seven current categories fill slots 10 to 16, so nothing
            // is placed after the wrap.
            if (slot == 17) slot = 19;
            // Stops before the last slot, 26, so at most 14 icons fit: slots 10–16 and 19–25.
            if (slot >= 26) break;
        }

        player.openInventory(inv);
    }

    /**
     * Renders one page of a category and records it for the click handler. The requested page is
     * clamped, so callers may pass an out-of-range number: 0 or below gives page 1, and anything
     * past the end gives the last page.
     */
    public void openShop(Player player, ShopCategory category, int page) {
        List<Material> materials = categoryItems.getOrDefault(category, List.of());
        // Example: 100 items give ceil(100/45) = 3 pages. An empty category still has one empty
        // page.
        int maxPage = Math.max(1, (int) Math.ceil(materials.size() / (double) PAGE_SIZE));
        int safePage = Math.max(1, Math.min(page, maxPage));

        Inventory inv = Bukkit.createInventory(null, 54, SHOP_TITLE_PREFIX + " - " + category.displayName + " - Page " + safePage);
        // Page 3 of 100 items gives start 90 and end 100, filling slots 0–9.
        int start = (safePage - 1) * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, materials.size());
        int slot = 0;

        for (int i = start; i < end; i++) {
            Material material = materials.get(i);
            inv.setItem(slot++, buildShopItem(material));
        }

        // Arrows appear only where a move is possible, but onShopClick reacts to slots 45 and 53
        // whether or not an arrow is there. The clamp above turns such a click into a reload of
        // the same page.
        if (safePage > 1) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta meta = prev.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.YELLOW + "Previous Page");
                prev.setItemMeta(meta);
            }
            inv.setItem(45, prev);
        }

        if (safePage < maxPage) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.YELLOW + "Next Page");
                next.setItemMeta(meta);
            }
            inv.setItem(53, next);
        }

        ItemStack info = new ItemStack(Material.EMERALD);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName(ChatColor.GREEN + "Shop");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Left click = buy 1");
            lore.add(ChatColor.GRAY + "Right click = buy 64");
            infoMeta.setLore(lore);
            info.setItemMeta(infoMeta);
        }
        // Slot 49 is at or above PAGE_SIZE, so clicking this info item buys nothing.
        inv.setItem(49, info);

        inv.setItem(48, makeButton(Material.CHEST, ChatColor.AQUA + "Categories"));

        player.openInventory(inv);
        // Stored after clamping, so Previous and Next work from the page actually shown.
        openPage.put(player.getUniqueId().toString(), safePage);
        openCategory.put(player.getUniqueId().toString(), category);
    }

    /**
     * Handles clicks in both shop views. The category menu is matched by exact title and shop
     * pages by title prefix. Every click in either view is cancelled so that no item can be moved
     * in or out, and then the clicked slot or item decides between a button and a purchase.
     */
    @EventHandler
    public void onShopClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();

        if (SHOP_CATEGORY_TITLE.equals(title)) {
            // Cancelled before any other check, so even clicks from non-players, or in the
            // player's own inventory, cannot move items while the menu is open.
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) return;
            // Only icons in the menu itself count. Otherwise a click in the player's own inventory
            // on an item of an icon's type, e.g. a STONE stack, would open that category.
            if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.AIR) return;

            // The clicked item's type is compared with each category's icon in enum order, and the
            // first category with that icon wins.
            for (ShopCategory category : ShopCategory.values()) {
                if (clicked.getType() == category.icon) {
                    openShop(player, category, 1);
                    return;
                }
            }
            return;
        }

        // Other inventories pass through untouched; the category menu never reaches this point
        // because its branch returned above.
        if (!title.startsWith(SHOP_TITLE_PREFIX)) return;

        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Raw slots 0–53 are the shop's own slots and 54 upward are the player's inventory, so the
        // button checks and the PAGE_SIZE bound below accept only clicks in the shop view.
        int slot = event.getRawSlot();
        int page = openPage.getOrDefault(player.getUniqueId().toString(), 1);
        ShopCategory category = openCategory.getOrDefault(player.getUniqueId().toString(), ShopCategory.MISC);

        // Previous on page 1, or Next on the last page, lets openShop clamp the page and reopen
        // the same one.
        if (slot == 45) { openShop(player, category, page - 1); return; }
        if (slot == 53) { openShop(player, category, page + 1); return; }
        if (slot == 48) { openCategoryMenu(player); return; }

        // Only slots 0–44 get past this point; clicks on slots 46, 47 and 49–52, and in the
        // player's inventory, stop here.
        if (slot < 0 || slot >= PAGE_SIZE) return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // The price is looked up from the clicked item's type alone, so its display name and lore
        // do not affect what is charged.
        Material material = clicked.getType();
        double singlePrice = getShopPrice(material);
        // Example: right-clicking a DIAMOND at its default 350 charges 350 × 64 = 22400.
        int amount = event.isRightClick() ? 64 : 1;
        double total = singlePrice * amount;

        // Payment is taken before the items are handed out, and nothing is given if the withdrawal
        // fails. Items that do not fit into a full inventory are dropped at the player's feet.
        if (!economyManager.withdraw(player.getUniqueId(), total)) {
            player.sendMessage(ChatColor.RED + "Not enough money. Need " + economyManager.formatBalance(total));
            return;
        }

        // addItem returns only the part that did not fit, so a partly full inventory receives what
        // it can hold and only the rest is dropped.
        for (ItemStack leftover : player.getInventory().addItem(new ItemStack(material, amount)).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "Bought " + amount + "x " + formatName(material.name()) + " for " + ChatColor.GOLD + economyManager.formatBalance(total));
    }

    /**
     * Stores an override under shop-prices.<MATERIAL NAME> and saves the config file at once.
     * Materials that isAllowedInShop rejects are ignored without any message. getShopPrice reads
     * the value back on the next page build or purchase.
     */
    public void setCustomPrice(Material material, double price) {
        if (!isAllowedInShop(material)) return;
        FileConfiguration config = plugin.getConfig();
        config.set("shop-prices." + material.name(), price);
        plugin.saveConfig();
    }

    /**
     * A configured price takes precedence over the default table but is floored at 0.01, so a
     * stored 0 or a negative value still charges 0.01 per item.
     */
    public double getShopPrice(Material material) {
        FileConfiguration config = plugin.getConfig();
        String path = "shop-prices." + material.name();
        if (config.contains(path)) return Math.max(0.01, config.getDouble(path));
        
        return getDefaultPrice(material);
    }

    /**
     * Default prices keyed on the enum name. Mostly exact names come first, then substring
     * fallbacks in the order written, and the first hit returns. Because the fallbacks test
     * substrings, their order settles overlaps. For example, DEEPSLATE_BRICKS hits DEEPSLATE for 6
     * before BRICK could give 12, while DEEPSLATE_DIAMOND_ORE has already returned 400 from its
     * exact match.
     */
    private double getDefaultPrice(Material material) {
        String n = material.name();

        // Exact Matches: High Priority Ores & Mats
        if (n.equals("NETHERITE_INGOT")) return 1200.0;
        if (n.equals("NETHERITE_SCRAP")) return 400.0;
        if (n.equals("ANCIENT_DEBRIS")) return 1000.0;
        if (n.equals("NETHERITE_SWORD")) return 2000.0;
        if (n.equals("NETHERITE_PICKAXE")) return 1800.0;
        if (n.equals("NETHERITE_AXE")) return 1800.0;
        if (n.equals("NETHERITE_SHOVEL")) return 1500.0;
        if (n.equals("NETHERITE_HOE")) return 1500.0;
        if (n.equals("NETHERITE_HELMET")) return 2500.0;
        if (n.equals("NETHERITE_CHESTPLATE")) return 3500.0;
        if (n.equals("NETHERITE_LEGGINGS")) return 3000.0;
        if (n.equals("NETHERITE_BOOTS")) return 2500.0;

        if (n.equals("DIAMOND")) return 350.0;
        if (n.equals("DIAMOND_ORE") || n.equals("DEEPSLATE_DIAMOND_ORE")) return 400.0;
        if (n.equals("DIAMOND_BLOCK")) return 3150.0;
        if (n.equals("DIAMOND_SWORD")) return 700.0;
        if (n.equals("DIAMOND_PICKAXE")) return 600.0;
        if (n.equals("DIAMOND_AXE")) return 600.0;
        if (n.equals("DIAMOND_SHOVEL")) return 450.0;
        if (n.equals("DIAMOND_HOE")) return 450.0;
        if (n.equals("DIAMOND_HELMET")) return 700.0;
        if (n.equals("DIAMOND_CHESTPLATE")) return 1000.0;
        if (n.equals("DIAMOND_LEGGINGS")) return 900.0;
        if (n.equals("DIAMOND_BOOTS")) return 700.0;

        if (n.equals("EMERALD")) return 250.0;
        if (n.equals("EMERALD_ORE") || n.equals("DEEPSLATE_EMERALD_ORE")) return 300.0;
        if (n.equals("EMERALD_BLOCK")) return 2250.0;

        if (n.equals("GOLD_INGOT")) return 80.0;
        if (n.equals("GOLD_NUGGET")) return 10.0;
        if (n.equals("GOLD_ORE") || n.equals("DEEPSLATE_GOLD_ORE")) return 120.0;
        if (n.equals("NETHER_GOLD_ORE")) return 80.0;
        if (n.equals("GILDED_BLACKSTONE")) return 100.0;
        if (n.equals("GOLD_BLOCK")) return 720.0;
        if (n.equals("RAW_GOLD")) return 70.0;
        if (n.equals("GOLDEN_SWORD")) return 100.0;
        if (n.equals("GOLDEN_PICKAXE")) return 80.0;
        if (n.equals("GOLDEN_AXE")) return 80.0;
        if (n.equals("GOLDEN_SHOVEL")) return 60.0;
        if (n.equals("GOLDEN_HOE")) return 60.0;
        if (n.equals("GOLDEN_HELMET")) return 90.0;
        if (n.equals("GOLDEN_CHESTPLATE")) return 130.0;
        if (n.equals("GOLDEN_LEGGINGS")) return 115.0;
        if (n.equals("GOLDEN_BOOTS")) return 90.0;

        if (n.equals("IRON_INGOT")) return 40.0;
        if (n.equals("IRON_NUGGET")) return 5.0;
        if (n.equals("IRON_ORE") || n.equals("DEEPSLATE_IRON_ORE")) return 50.0;
        if (n.equals("IRON_BLOCK")) return 360.0;
        if (n.equals("RAW_IRON")) return 35.0;
        if (n.equals("IRON_SWORD")) return 120.0;
        if (n.equals("IRON_PICKAXE")) return 100.0;
        if (n.equals("IRON_AXE")) return 100.0;
        if (n.equals("IRON_SHOVEL")) return 70.0;
        if (n.equals("IRON_HOE")) return 70.0;
        if (n.equals("IRON_HELMET")) return 150.0;
        if (n.equals("IRON_CHESTPLATE")) return 220.0;
        if (n.equals("IRON_LEGGINGS")) return 190.0;
        if (n.equals("IRON_BOOTS")) return 150.0;

        if (n.equals("COPPER_INGOT")) return 18.0;
        if (n.equals("RAW_COPPER")) return 12.0;
        if (n.equals("COPPER_ORE") || n.equals("DEEPSLATE_COPPER_ORE")) return 15.0;
        if (n.equals("COPPER_BLOCK")) return 162.0;

        // Coal, Redstone, Lapis, Quartz
        if (n.equals("COAL")) return 8.0;
        if (n.equals("CHARCOAL")) return 8.0;
        if (n.equals("COAL_ORE") || n.equals("DEEPSLATE_COAL_ORE")) return 12.0;
        if (n.equals("COAL_BLOCK")) return 72.0;
        if (n.equals("REDSTONE")) return 12.0;
        if (n.equals("REDSTONE_ORE") || n.equals("DEEPSLATE_REDSTONE_ORE")) return 18.0;
        if (n.equals("REDSTONE_BLOCK")) return 108.0;
        if (n.equals("LAPIS_LAZULI")) return 14.0;
        if (n.equals("LAPIS_ORE") || n.equals("DEEPSLATE_LAPIS_ORE")) return 20.0;
        if (n.equals("LAPIS_BLOCK")) return 126.0;
        if (n.equals("QUARTZ")) return 15.0;
        if (n.equals("NETHER_QUARTZ_ORE")) return 20.0;
        if (n.equals("QUARTZ_BLOCK")) return 60.0;

        // Weapons & Armor Generics
        if (n.equals("BOW")) return 120.0;
        if (n.equals("CROSSBOW")) return 150.0;
        if (n.equals("TRIDENT")) return 600.0;
        if (n.equals("SHIELD")) return 100.0;
        if (n.equals("ARROW")) return 3.0;
        if (n.equals("SPECTRAL_ARROW")) return 8.0;
        // Substring test, so any name containing TIPPED_ARROW gets 15.
        if (n.contains("TIPPED_ARROW")) return 15.0;
        if (n.equals("FLINT_AND_STEEL")) return 50.0;
        if (n.equals("TNT")) return 80.0;
        if (n.equals("TOTEM_OF_UNDYING")) return 3500.0;

        if (n.equals("WOODEN_SWORD")) return 15.0;
        if (n.equals("STONE_SWORD")) return 30.0;
        if (n.equals("WOODEN_PICKAXE") || n.equals("WOODEN_AXE") || n.equals("WOODEN_SHOVEL") || n.equals("WOODEN_HOE")) return 12.0;
        if (n.equals("STONE_PICKAXE") || n.equals("STONE_AXE") || n.equals("STONE_SHOVEL") || n.equals("STONE_HOE")) return 25.0;
        if (n.equals("LEATHER_HELMET")) return 25.0;
        if (n.equals("LEATHER_CHESTPLATE")) return 35.0;
        if (n.equals("LEATHER_LEGGINGS")) return 30.0;
        if (n.equals("LEATHER_BOOTS")) return 25.0;
        if (n.equals("CHAINMAIL_HELMET")) return 80.0;
        if (n.equals("CHAINMAIL_CHESTPLATE")) return 120.0;
        if (n.equals("CHAINMAIL_LEGGINGS")) return 100.0;
        if (n.equals("CHAINMAIL_BOOTS")) return 80.0;
        if (n.equals("TURTLE_HELMET")) return 300.0;
        if (n.equals("SHEARS")) return 80.0;
        if (n.equals("FISHING_ROD")) return 60.0;

        // Utilities & Misc
        if (n.equals("COMPASS")) return 80.0;
        if (n.equals("CLOCK")) return 120.0;
        if (n.equals("SPYGLASS")) return 200.0;
        if (n.equals("LEAD")) return 50.0;
        if (n.equals("SADDLE")) return 350.0;
        if (n.equals("NAME_TAG")) return 250.0;
        if (n.equals("ELYTRA")) return 6000.0;
        if (n.equals("EXPERIENCE_BOTTLE")) return 50.0;
        if (n.equals("ENDER_CHEST")) return 400.0;
        if (n.equals("FLINT")) return 4.0;
        
        if (n.equals("BUCKET")) return 30.0;
        if (n.equals("WATER_BUCKET") || n.equals("LAVA_BUCKET") || n.equals("MILK_BUCKET")) return 35.0;

        if (n.equals("ANVIL")) return 150.0;
        if (n.equals("CHIPPED_ANVIL")) return 80.0;
        if (n.equals("DAMAGED_ANVIL")) return 40.0;
        if (n.equals("ENCHANTING_TABLE")) return 500.0;
        if (n.equals("BREWING_STAND")) return 150.0;
        if (n.equals("GRINDSTONE")) return 40.0;

        // Food
        if (n.equals("ENCHANTED_GOLDEN_APPLE")) return 8000.0;
        if (n.equals("GOLDEN_APPLE")) return 250.0;
        if (n.equals("GOLDEN_CARROT")) return 60.0;
        if (n.equals("BREAD")) return 8.0;
        if (n.equals("APPLE")) return 5.0;
        if (n.equals("CARROT") || n.equals("POTATO") || n.equals("BAKED_POTATO") || n.equals("BEETROOT")) return 4.0;
        if (n.equals("COOKED_BEEF") || n.equals("COOKED_PORKCHOP") || n.equals("COOKED_MUTTON")) return 12.0;
        if (n.equals("COOKED_CHICKEN") || n.equals("COOKED_RABBIT") || n.equals("COOKED_SALMON") || n.equals("COOKED_COD")) return 10.0;
        if (n.equals("BEEF") || n.equals("PORKCHOP") || n.equals("MUTTON")) return 6.0;
        if (n.equals("CHICKEN") || n.equals("RABBIT") || n.equals("SALMON") || n.equals("COD")) return 5.0;
        if (n.equals("PUMPKIN_PIE") || n.equals("CAKE")) return 50.0;
        if (n.equals("COOKIE")) return 3.0;
        if (n.equals("MELON_SLICE") || n.equals("MELON")) return 5.0;
        if (n.equals("MUSHROOM_STEW") || n.equals("SUSPICIOUS_STEW")) return 20.0;
        if (n.equals("RABBIT_STEW")) return 25.0;
        if (n.equals("HONEY_BOTTLE")) return 20.0;
        if (n.equals("HONEYCOMB")) return 15.0;
        if (n.equals("GLOW_BERRIES") || n.equals("SWEET_BERRIES")) return 10.0;
        if (n.equals("KELP") || n.equals("DRIED_KELP")) return 3.0;

        // Drops & Mob Loot
        if (n.equals("BLAZE_ROD")) return 90.0;
        if (n.equals("BLAZE_POWDER")) return 45.0;
        if (n.equals("ENDER_PEARL")) return 100.0;
        if (n.equals("ENDER_EYE")) return 160.0;
        if (n.equals("GHAST_TEAR")) return 200.0;
        if (n.equals("PHANTOM_MEMBRANE")) return 180.0;
        if (n.equals("RABBIT_FOOT")) return 100.0;
        if (n.equals("RABBIT_HIDE")) return 10.0;
        if (n.equals("LEATHER")) return 15.0;
        if (n.equals("SLIMEBALL")) return 20.0;
        if (n.equals("MAGMA_CREAM")) return 25.0;
        if (n.equals("STRING")) return 7.0;
        if (n.equals("FEATHER")) return 4.0;
        if (n.equals("BONE")) return 8.0;
        if (n.equals("BONE_MEAL")) return 3.0;
        if (n.equals("GUNPOWDER")) return 12.0;
        if (n.equals("SPIDER_EYE")) return 15.0;
        if (n.equals("FERMENTED_SPIDER_EYE")) return 25.0;
        if (n.equals("ROTTEN_FLESH")) return 2.0;
        if (n.equals("INK_SAC")) return 5.0;
        if (n.equals("GLOW_INK_SAC")) return 20.0;
        
        // Ocean & Nether mats
        if (n.equals("NAUTILUS_SHELL")) return 500.0;
        if (n.equals("HEART_OF_THE_SEA")) return 2500.0;
        if (n.equals("SCUTE") || n.equals("TURTLE_SCUTE")) return 80.0;
        if (n.equals("NETHER_STAR")) return 3000.0;
        if (n.equals("BEACON")) return 10000.0;
        if (n.equals("DRAGON_EGG")) return 50000.0;
        if (n.equals("ECHO_SHARD")) return 300.0;
        if (n.equals("NETHER_WART")) return 10.0;

        // Basic Blocks
        if (n.equals("COBBLESTONE")) return 2.0;
        if (n.equals("STONE")) return 3.0;
        if (n.equals("SMOOTH_STONE")) return 5.0;
        if (n.equals("GRANITE") || n.equals("DIORITE") || n.equals("ANDESITE")) return 3.0;
        if (n.equals("OBSIDIAN")) return 50.0;
        if (n.equals("CRYING_OBSIDIAN")) return 60.0;
        if (n.equals("DIRT")) return 1.0;
        if (n.equals("GRASS_BLOCK") || n.equals("DIRT_PATH")) return 2.0;
        if (n.equals("SAND")) return 3.0;
        if (n.equals("RED_SAND")) return 4.0;
        if (n.equals("GRAVEL")) return 2.0;
        if (n.equals("CLAY")) return 5.0;
        if (n.equals("CLAY_BALL")) return 2.0;
        if (n.equals("GLASS")) return 8.0;
        if (n.equals("GLASS_PANE")) return 4.0;
        if (n.equals("GLOWSTONE")) return 25.0;
        if (n.equals("GLOWSTONE_DUST")) return 8.0;
        if (n.equals("MAGMA_BLOCK")) return 15.0;
        if (n.equals("SEA_LANTERN")) return 35.0;
        if (n.equals("OBSIDIAN")) return 50.0;
        if (n.equals("NETHERRACK")) return 2.0;
        if (n.equals("SOUL_SAND") || n.equals("SOUL_SOIL")) return 6.0;
        if (n.equals("ICE")) return 5.0;
        if (n.equals("PACKED_ICE")) return 15.0;
        if (n.equals("BLUE_ICE")) return 30.0;
        if (n.equals("SNOW_BLOCK")) return 2.0;
        if (n.equals("SPONGE") || n.equals("WET_SPONGE")) return 40.0;

        if (n.equals("BOOKSHELF")) return 50.0;
        if (n.equals("TORCH")) return 2.0;
        if (n.equals("LANTERN") || n.equals("SOUL_LANTERN")) return 20.0;
        if (n.equals("SEA_PICKLE")) return 10.0;
        if (n.equals("SHROOMLIGHT")) return 25.0;
        if (n.equals("PUMPKIN")) return 8.0;
        if (n.equals("CACTUS")) return 4.0;
        if (n.equals("SUGAR_CANE") || n.equals("SUGAR")) return 4.0;
        if (n.equals("WHEAT") || n.equals("WHEAT_SEEDS")) return 3.0;
        if (n.equals("SNOWBALL")) return 1.0;
        
        // Crafting mats / Misc blocks
        if (n.equals("STICK")) return 1.0;
        if (n.equals("PAPER")) return 3.0;
        if (n.equals("BOOK")) return 15.0;
        if (n.equals("BOWL")) return 2.0;
        if (n.equals("CHEST")) return 10.0;
        if (n.equals("BARREL")) return 15.0;
        if (n.equals("FURNACE")) return 15.0;
        if (n.equals("BLAST_FURNACE") || n.equals("SMOKER")) return 30.0;
        if (n.equals("CAMPFIRE") || n.equals("SOUL_CAMPFIRE")) return 20.0;
        if (n.equals("CAULDRON")) return 25.0;
        if (n.equals("CRAFTING_TABLE")) return 8.0;
        if (n.equals("SMITHING_TABLE") || n.equals("STONECUTTER") || n.equals("LOOM") || n.equals("CARTOGRAPHY_TABLE") || n.equals("FLETCHING_TABLE")) return 25.0;
        if (n.equals("LECTERN")) return 40.0;

        // Eggs
        if (n.equals("TURTLE_EGG")) return 100.0;

        // Products
        if (n.contains("MUSIC_DISC")) return 200.0;
        if (n.contains("SMITHING_TEMPLATE") || n.contains("POTTERY_SHERD")) return 150.0;
        // Covers AMETHYST_SHARD, AMETHYST_BLOCK and the like, and is checked before the block
        // fallbacks below.
        if (n.contains("AMETHYST")) return 30.0;
        if (n.contains("SCULK")) return 20.0;
        
        // Base material fallbacks
        if (n.contains("STAINED_GLASS")) return 10.0;
        if (n.contains("CONCRETE")) return 10.0;
        if (n.contains("TERRACOTTA")) return 8.0;
        if (n.contains("WOOL")) return 8.0;
        if (n.contains("CARPET")) return 5.0;
        if (n.contains("PRISMARINE")) return 20.0;
        if (n.contains("PURPUR")) return 25.0;
        if (n.contains("END_STONE")) return 30.0;
        if (n.contains("CHORUS")) return 15.0;
        // GILDED_BLACKSTONE has already returned 100 above, so only the rest of the blackstone
        // family gets 5.
        if (n.contains("BLACKSTONE")) return 5.0;
        if (n.contains("BASALT")) return 5.0;
        if (n.contains("DEEPSLATE")) return 6.0;
        if (n.contains("TUFF")) return 4.0;
        if (n.contains("MUD")) return 3.0;
        // Wood-type prefixes come before the shape words, so MANGROVE_STAIRS costs 8 and
        // CHERRY_STAIRS costs 10 instead of the stair price of 3.
        if (n.contains("MANGROVE")) return 8.0;
        if (n.contains("CHERRY")) return 10.0;
        if (n.contains("BAMBOO")) return 3.0;
        // Matches OAK_LOG and OAK_WOOD alike; the WOODEN_ tools and sword have already returned
        // above.
        if (n.contains("LOG") || n.contains("WOOD")) return 5.0;
        if (n.contains("PLANK")) return 3.0;
        if (n.contains("STAIR")) return 3.0;
        if (n.contains("SLAB")) return 2.0;
        if (n.contains("FENCE")) return 4.0;
        // TRAPDOOR must be tested before DOOR, because every trapdoor name also contains DOOR.
        if (n.contains("TRAPDOOR")) return 10.0;
        if (n.contains("DOOR")) return 8.0;
        if (n.contains("SIGN")) return 6.0;
        if (n.contains("BOAT")) return 30.0;
        if (n.contains("BANNER")) return 30.0;
        if (n.contains("BED")) return 20.0;
        if (n.contains("CORAL")) return 8.0;
        if (n.contains("SANDSTONE")) return 5.0;
        if (n.contains("MUSHROOM")) return 5.0;
        // Tested before BRICK, so NETHER_BRICKS costs 8 while BRICKS costs 12.
        if (n.contains("NETHER_BRICK")) return 8.0;
        if (n.contains("BRICK")) return 12.0;

        if (n.contains("BUTTON") || n.contains("PRESSURE_PLATE")) return 5.0;
        if (n.contains("FLOWER") || n.equals("DANDELION") || n.equals("POPPY")) return 3.0;
        if (n.contains("VINE") || n.equals("LILY_PAD")) return 4.0;

        // Absolute fallback based on stack size
        if (material.getMaxStackSize() == 1) return 150.0;
        return 15.0;
    }

    /**
     * Builds the display copy of a shop item, with lore showing the buy price and a sell figure.
     * The purchase in onShopClick computes the price again rather than reading this lore. If the
     * item has no meta, the bare item is shown with no price lore.
     */
    private ItemStack buildShopItem(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Read from the config on every build, so a setCustomPrice change shows on the next page
        // opened. A DIAMOND at its default 350 lists a sell figure of 70.
        double buyPrice = getShopPrice(material);
        double sellPrice = buyPrice * 0.2; // Sell price is 20% of buy price.

        meta.setDisplayName(ChatColor.YELLOW + formatName(material.name()));

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Buy each: " + ChatColor.GOLD + economyManager.formatBalance(buyPrice));
        lore.add(ChatColor.GRAY + "Sell each: " + ChatColor.GREEN + economyManager.formatBalance(sellPrice));
        lore.add(ChatColor.DARK_GRAY + "Right click buys 64");
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Named item without lore, used for the Categories button in slot 48.
     */
    private ItemStack makeButton(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The first matching group wins, in this order: redstone, combat, tools, ores, edible, block,
     * misc. A name matching several groups, such as REDSTONE_ORE, goes into the earliest one
     * (REDSTONE). Axes and bows are matched by their name's end, so PICKAXE, WAXED_ blocks and
     * BOWL do not count as combat.
     */
    private ShopCategory resolveCategory(Material material) {
        String name = material.name();

        if (name.contains("REDSTONE") || name.contains("REPEATER") || name.contains("COMPARATOR") || name.contains("LEVER") || name.contains("PISTON") || name.contains("OBSERVER") || name.contains("HOPPER") || name.contains("DROPPER") || name.contains("DISPENSER") || name.contains("TARGET") || name.contains("TRIPWIRE") || name.contains("DAYLIGHT_DETECTOR") || name.contains("SCULK_SENSOR")) {
            return ShopCategory.REDSTONE;
        }
        if (name.contains("SWORD") || name.endsWith("_AXE") || name.endsWith("BOW") || name.contains("CROSSBOW") || name.contains("TRIDENT") || name.contains("SHIELD") || name.contains("HELMET") || name.contains("CHESTPLATE") || name.contains("LEGGINGS") || name.contains("BOOTS")) {
            return ShopCategory.COMBAT;
        }
        if (name.contains("PICKAXE") || name.contains("SHOVEL") || name.contains("HOE") || name.contains("SHEARS") || name.contains("FISHING_ROD") || name.contains("COMPASS") || name.contains("CLOCK")) {
            return ShopCategory.TOOLS;
        }
        // COAL also catches CHARCOAL and COAL_BLOCK, and RAW_ catches RAW_IRON_BLOCK, so these
        // land here rather than in BLOCKS.
        if (name.contains("ORE") || name.contains("INGOT") || name.contains("NUGGET") || name.contains("DIAMOND") || name.contains("EMERALD") || name.contains("COAL") || name.contains("LAPIS") || name.contains("QUARTZ") || name.contains("NETHERITE") || name.contains("ANCIENT_DEBRIS") || name.contains("RAW_")) {
            return ShopCategory.ORES_INGOTS;
        }
        // Edibility is checked only after the name groups, so an edible item whose name hits an
        // earlier group stays there. isBlock then splits the rest, leaving items that are neither
        // edible nor blocks, such as STICK, in MISC.
        if (material.isEdible()) {
            return ShopCategory.FOOD;
        }
        if (material.isBlock()) {
            return ShopCategory.BLOCKS;
        }
        return ShopCategory.MISC;
    }

    /**
     * Turns DIAMOND_SWORD into Diamond Sword by capitalising each underscore-separated word.
     * charAt(0) requires every part to be non-empty.
     */
    private String formatName(String materialName) {
        String[] words = materialName.split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(Character.toUpperCase(word.charAt(0)))
              .append(word.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Declaration order sets the order of icons in the category menu and the order of the icon
     * lookup in onShopClick. Each icon Material must be distinct, because a click is mapped back
     * to its category by the icon's type alone.
     */
    public enum ShopCategory {
        BLOCKS("Blocks", Material.STONE),
        ORES_INGOTS("Ores & Ingots", Material.DIAMOND),
        REDSTONE("Redstone", Material.REDSTONE),
        COMBAT("Combat", Material.DIAMOND_SWORD),
        TOOLS("Tools", Material.DIAMOND_PICKAXE),
        FOOD("Food", Material.GOLDEN_CARROT),
        MISC("Misc", Material.CHEST);

        private final String displayName;
        private final Material icon;

        ShopCategory(String displayName, Material icon) {
            this.displayName = displayName;
            this.icon = icon;
        }
    }
}
