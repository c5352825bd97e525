// Stand-in for the Paper server API: an item's display name, lore and enchantments.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;

public interface ItemMeta {
    boolean hasDisplayName();
    /** "" when there is none. */
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLore();
    /** A copy; null when there is none. */
    List<String> getLore();
    void setLore(List<String> lore);
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    int getEnchantLevel(Enchantment ench);
}
