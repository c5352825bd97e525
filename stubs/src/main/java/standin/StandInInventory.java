// Stand-in for the Paper server: a chest-like inventory; setItem stores a copy, getItem hands the stored stack itself.
package standin;

import java.util.*;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    final ItemStack[] slots;
    final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    static boolean empty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }

    static int max(ItemStack s) { return Math.max(1, s.getMaxStackSize()); }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int i) {
        if (empty(slots[i])) slots[i] = null;
        return slots[i];
    }

    public void setItem(int i, ItemStack s) { slots[i] = empty(s) ? null : s.clone(); }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack it = items[n];
            // A null item is skipped silently here, whereas CraftBukkit rejects a null element
            // with an IllegalArgumentException.
            if (empty(it)) continue;
            int amount = it.getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                ItemStack s = getItem(i);
                if (s != null && s.isSimilar(it) && s.getAmount() < max(s)) {
                    // Only the item's own max stack size limits a slot here; a server inventory
                    // also caps it at the inventory's max stack size.
                    int move = Math.min(max(s) - s.getAmount(), amount);
                    s.setAmount(s.getAmount() + move);
                    amount -= move;
                }
            }
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (getItem(i) == null) {
                    ItemStack c = it.clone();
                    c.setAmount(Math.min(max(it), amount));
                    slots[i] = c;
                    amount -= c.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack c = it.clone();
                c.setAmount(amount);
                left.put(n, c);
            }
        }
        return left;
    }

    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) out[i] = getItem(i);
        return out;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (getItem(i) == null) return i;
        return -1;
    }

    public void clear() { Arrays.fill(slots, null); }

    public String toString() { return "Inventory{" + StandInServer.strip(title) + ", " + slots.length + " slots}"; }
}
