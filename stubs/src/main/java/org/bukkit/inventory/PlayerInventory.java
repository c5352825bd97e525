// Stand-in for the Paper server API: a player's 36-slot inventory; slot 0 is the main hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
}
