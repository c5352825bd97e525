// Stand-in for the Paper server API: what a player has open: a top inventory over their own. Raw slots are the top's, then the player's 36.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
    String getTitle();
    /** The inventory that a raw slot belongs to; null outside both. */
    Inventory getInventory(int rawSlot);
    /** The slot within that inventory. */
    int convertSlot(int rawSlot);
}
