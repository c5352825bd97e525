// Stand-in for the Paper server: a chest-like inventory; setItem stores a copy, getItem hands the stored stack itself.
package standin;

import java.util.*;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    final InventoryHolder holder;
    final ItemStack[] slots;
    final String title;
    final List<HumanEntity> viewers = new ArrayList<>();

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    static boolean empty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }

    static int max(ItemStack s) { return Math.max(1, s.getMaxStackSize()); }

    public String title() { return title; }

    public int getSize() { return slots.length; }

    public int getMaxStackSize() { return 64; }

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
            if (empty(it)) continue;
            int amount = it.getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                ItemStack s = getItem(i);
                if (s != null && s.isSimilar(it) && s.getAmount() < max(s)) {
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

    /** Takes away up to each stack's amount of similar items; returns what could not be removed. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack it = items[n];
            if (empty(it)) continue;
            int amount = it.getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                ItemStack s = getItem(i);
                if (s != null && s.isSimilar(it)) {
                    int take = Math.min(s.getAmount(), amount);
                    amount -= take;
                    if (take == s.getAmount()) slots[i] = null;
                    else s.setAmount(s.getAmount() - take);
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

    public ItemStack[] getStorageContents() { return getContents(); }

    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + slots.length + " or less");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    public void setStorageContents(ItemStack[] items) { setContents(items); }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (getItem(i) == null) return i;
        return -1;
    }

    public int first(Material m) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].getType() == m) return i;
        return -1;
    }

    public boolean contains(Material m) { return first(m) >= 0; }

    public boolean contains(Material m, int amount) { return count(m) >= amount; }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int n = 0;
        for (ItemStack s : getContents()) if (s != null && s.isSimilar(item)) n += s.getAmount();
        return n >= amount;
    }

    int count(Material m) {
        int n = 0;
        for (ItemStack s : getContents()) if (s != null && s.getType() == m) n += s.getAmount();
        return n;
    }

    public void remove(Material m) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].getType() == m) slots[i] = null;
    }

    public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].equals(item)) slots[i] = null;
    }

    public boolean isEmpty() { return firstEmpty() == 0 && Arrays.stream(getContents()).allMatch(Objects::isNull); }

    public void clear() { Arrays.fill(slots, null); }

    public void clear(int i) { slots[i] = null; }

    public InventoryHolder getHolder() { return holder; }

    public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }

    public String toString() { return "Inventory{" + StandInServer.strip(title) + ", " + slots.length + " slots}"; }
}
