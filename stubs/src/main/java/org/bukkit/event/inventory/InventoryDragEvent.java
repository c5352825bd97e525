// Stand-in for the Paper server API: a player drags the cursor stack over raw slots.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Set;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView what, Set<Integer> rawSlots) {
        super(what);
        this.rawSlots = Collections.unmodifiableSet(rawSlots);
    }

    public Set<Integer> getRawSlots() { return rawSlots; }
}
