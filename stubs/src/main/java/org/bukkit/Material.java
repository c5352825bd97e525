// Stand-in for the Paper server API: the materials the plug-in names and enough common ones for every shop category.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR("bi", 64),
    STONE("bi", 64),
    COBBLESTONE("bi", 64),
    DIRT("bi", 64),
    GRASS_BLOCK("bi", 64),
    SAND("bi", 64),
    GRAVEL("bi", 64),
    GLASS("bi", 64),
    OAK_LOG("bi", 64),
    OAK_PLANKS("bi", 64),
    OBSIDIAN("bi", 64),
    BRICKS("bi", 64),
    NETHERRACK("bi", 64),
    END_STONE("bi", 64),
    BEDROCK("bi", 64),
    BARRIER("bi", 64),
    LIGHT("bi", 64),
    SPAWNER("bi", 64),
    END_PORTAL_FRAME("bi", 64),
    REINFORCED_DEEPSLATE("bi", 64),
    PETRIFIED_OAK_SLAB("bi", 64),
    COMMAND_BLOCK("bi", 64),
    CHAIN_COMMAND_BLOCK("bi", 64),
    REPEATING_COMMAND_BLOCK("bi", 64),
    STRUCTURE_BLOCK("bi", 64),
    STRUCTURE_VOID("bi", 64),
    JIGSAW("bi", 64),
    IRON_ORE("bi", 64),
    GOLD_ORE("bi", 64),
    COAL_ORE("bi", 64),
    DIAMOND_ORE("bi", 64),
    REDSTONE_ORE("bi", 64),
    ANCIENT_DEBRIS("bi", 64),
    IRON_BLOCK("bi", 64),
    GOLD_BLOCK("bi", 64),
    DIAMOND_BLOCK("bi", 64),
    EMERALD_BLOCK("bi", 64),
    REDSTONE_BLOCK("bi", 64),
    WHITE_WOOL("bi", 64),
    LIME_WOOL("bi", 64),
    RED_WOOL("bi", 64),
    LIME_CONCRETE("bi", 64),
    RED_CONCRETE("bi", 64),
    BLUE_STAINED_GLASS("bi", 64),
    GRAY_STAINED_GLASS_PANE("bi", 64),
    BLACK_STAINED_GLASS_PANE("bi", 64),
    CHEST("bi", 64),
    ENDER_CHEST("bi", 64),
    CRAFTING_TABLE("bi", 64),
    FURNACE("bi", 64),
    CAMPFIRE("bi", 64),
    TORCH("bi", 64),
    TNT("bi", 64),
    PLAYER_HEAD("bi", 64),
    REPEATER("bi", 64),
    COMPARATOR("bi", 64),
    LEVER("bi", 64),
    PISTON("bi", 64),
    OBSERVER("bi", 64),
    HOPPER("bi", 64),
    DROPPER("bi", 64),
    DISPENSER("bi", 64),
    TARGET("bi", 64),
    REDSTONE_TORCH("bi", 64),
    PURPLE_SHULKER_BOX("bi", 1),
    END_GATEWAY("b", 64),
    ARROW("i", 64),
    PAPER("i", 64),
    BOOK("i", 64),
    STICK("i", 64),
    STRING("i", 64),
    BONE("i", 64),
    LEATHER("i", 64),
    FLINT("i", 64),
    GUNPOWDER("i", 64),
    SLIME_BALL("i", 64),
    BLAZE_ROD("i", 64),
    NETHER_STAR("i", 64),
    WHEAT("i", 64),
    NAME_TAG("i", 64),
    COMPASS("i", 64),
    CLOCK("i", 64),
    EXPERIENCE_BOTTLE("i", 64),
    REDSTONE("i", 64),
    GRAY_DYE("i", 64),
    LIME_DYE("i", 64),
    RED_DYE("i", 64),
    COAL("i", 64),
    DIAMOND("i", 64),
    EMERALD("i", 64),
    LAPIS_LAZULI("i", 64),
    QUARTZ("i", 64),
    IRON_INGOT("i", 64),
    GOLD_INGOT("i", 64),
    NETHERITE_INGOT("i", 64),
    NETHERITE_SCRAP("i", 64),
    GOLD_NUGGET("i", 64),
    RAW_IRON("i", 64),
    ZOMBIE_SPAWN_EGG("i", 64),
    CREEPER_SPAWN_EGG("i", 64),
    STONE_SWORD("i", 1),
    IRON_SWORD("i", 1),
    DIAMOND_SWORD("i", 1),
    NETHERITE_SWORD("i", 1),
    IRON_AXE("i", 1),
    DIAMOND_AXE("i", 1),
    BOW("i", 1),
    CROSSBOW("i", 1),
    SHIELD("i", 1),
    IRON_HELMET("i", 1),
    IRON_BOOTS("i", 1),
    DIAMOND_HELMET("i", 1),
    DIAMOND_CHESTPLATE("i", 1),
    DIAMOND_LEGGINGS("i", 1),
    DIAMOND_BOOTS("i", 1),
    NETHERITE_HELMET("i", 1),
    STONE_PICKAXE("i", 1),
    IRON_PICKAXE("i", 1),
    DIAMOND_PICKAXE("i", 1),
    NETHERITE_PICKAXE("i", 1),
    IRON_SHOVEL("i", 1),
    DIAMOND_SHOVEL("i", 1),
    IRON_HOE("i", 1),
    DIAMOND_HOE("i", 1),
    SHEARS("i", 1),
    FISHING_ROD("i", 1),
    WATER_BUCKET("i", 1),
    COMMAND_BLOCK_MINECART("i", 1),
    ELYTRA("i", 1),
    TOTEM_OF_UNDYING("i", 1),
    DEBUG_STICK("i", 1),
    KNOWLEDGE_BOOK("i", 1),
    ENDER_PEARL("i", 16),
    EGG("i", 16),
    BUCKET("i", 16),
    APPLE("ie", 64),
    BREAD("ie", 64),
    CARROT("ie", 64),
    GOLDEN_CARROT("ie", 64),
    BAKED_POTATO("ie", 64),
    COOKED_BEEF("ie", 64),
    PORKCHOP("ie", 64),
    COOKED_PORKCHOP("ie", 64),
    COOKED_CHICKEN("ie", 64),
    COOKED_SALMON("ie", 64),
    GOLDEN_APPLE("ie", 64),
    ENCHANTED_GOLDEN_APPLE("ie", 64),
    COOKIE("ie", 64),
    MELON_SLICE("ie", 64),
    ROTTEN_FLESH("ie", 64);

    private final boolean block, item, edible;
    private final int maxStack;

    /** kind: b = block, i = item, e = edible. */
    Material(String kind, int maxStack) {
        this.block = kind.contains("b");
        this.item = kind.contains("i");
        this.edible = kind.contains("e");
        this.maxStack = maxStack;
    }

    public boolean isBlock() { return block; }
    public boolean isItem() { return item; }
    public boolean isEdible() { return edible; }
    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return maxStack; }

    /** By name, ignoring case, an optional "minecraft:" prefix, and spaces or dashes for underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        n = n.replaceAll("\\s+", "_").replace('-', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
