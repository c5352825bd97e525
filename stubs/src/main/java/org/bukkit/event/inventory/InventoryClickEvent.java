// Stand-in for the Paper server API: a click on a raw slot of a view (the top inventory's slots, then the player's 36).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final int whichSlot;
    private final ClickType click;
    private final Inventory clickedInventory;

    /** The slot and clicked inventory come from the view (convertSlot, getInventory). */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.clickedInventory = view.getInventory(rawSlot);
        this.whichSlot = clickedInventory == null ? rawSlot : view.convertSlot(rawSlot);
    }

    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return whichSlot; }
    public Inventory getClickedInventory() { return clickedInventory; }
    public ClickType getClick() { return click; }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }

    /** The stack in the clicked slot; null when empty or outside. */
    public ItemStack getCurrentItem() { return clickedInventory == null ? null : clickedInventory.getItem(whichSlot); }

    /** Writes into the clicked slot. */
    public void setCurrentItem(ItemStack stack) { if (clickedInventory != null) clickedInventory.setItem(whichSlot, stack); }
}
