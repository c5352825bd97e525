// Stand-in for the Paper server: an open view; raw slots are the top inventory's, then the player's 36; clicks and drags.
package standin;

import java.util.*;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Applies clicks and drags by firing the matching event first, then moving stacks between the slot
 * and the player's cursor only if the event was not cancelled and this view is still open.
 */
public class StandInView implements InventoryView {
    final StandInPlayer player;
    final Inventory top;
    String title;

    StandInView(StandInPlayer player, Inventory top, String title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    public String getTitle() { return title; }

    public Inventory getTopInventory() { return top; }

    public HumanEntity getPlayer() { return player; }

    public int countSlots() { return top.getSize() + player.inventory.getSize(); }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : player.inventory;
    }

    /**
     * Raw slots past the top map straight onto player slots 0 to 35, whereas Bukkit's own
     * conversion puts the raw hotbar slots last and maps them to 0 to 8.
     */
    public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }

    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        return inv == null ? null : inv.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inv = getInventory(rawSlot);
        if (inv != null) inv.setItem(convertSlot(rawSlot), item);
    }

    public void close() { player.closeInventory(); }

    /** Fires InventoryClickEvent; unless cancelled, does what the click does on a server. */
    void click(int raw, ClickType type) {
        if (raw < 0 || raw >= countSlots()) throw new IllegalArgumentException("No raw slot " + raw + " in a view of " + countSlots());
        InventoryClickEvent e = new InventoryClickEvent(this, raw, type);
        player.server.callEvent(e);
        if (StandInServer.cancelled(e) || player.view != this) return;
        Inventory inv = getInventory(raw);
        int slot = convertSlot(raw);
        ItemStack item = inv.getItem(slot);
        ItemStack cur = player.cursor;
        int max = item != null ? StandInInventory.max(item) : cur != null ? StandInInventory.max(cur) : 64;
        switch (type.name()) {
            case "SHIFT_LEFT", "SHIFT_RIGHT" -> {
                if (item == null) return;
                Inventory other = inv == top ? player.inventory : top;
                // When the other side is the top of the player's default view, shift-click does
                // nothing here, whereas a server, in the player's own inventory screen, moves the
                // stack between hotbar and storage.
                if (other == player.defaultView.top) return;
                Map<Integer, ItemStack> left = other.addItem(item.clone());
                inv.setItem(slot, left.isEmpty() ? null : left.get(0));
            }
            case "DOUBLE_CLICK" -> {
                if (cur == null) return;
                for (int r = 0; r < countSlots() && cur.getAmount() < StandInInventory.max(cur); r++) {
                    ItemStack s = getItem(r);
                    if (s != null && s.isSimilar(cur)) {
                        int take = Math.min(s.getAmount(), StandInInventory.max(cur) - cur.getAmount());
                        cur.setAmount(cur.getAmount() + take);
                        if (take == s.getAmount()) setItem(r, null);
                        else s.setAmount(s.getAmount() - take);
                    }
                }
            }
            case "RIGHT" -> {
                if (cur == null && item == null) return;
                if (cur == null) { // pick up half
                    int half = (item.getAmount() + 1) / 2;
                    ItemStack taken = item.clone();
                    taken.setAmount(half);
                    player.cursor = taken;
                    if (half == item.getAmount()) inv.setItem(slot, null);
                    else item.setAmount(item.getAmount() - half);
                } else if (item == null || (item.isSimilar(cur) && item.getAmount() < max)) { // put one down
                    if (item == null) {
                        ItemStack one = cur.clone();
                        one.setAmount(1);
                        inv.setItem(slot, one);
                    } else item.setAmount(item.getAmount() + 1);
                    cur.setAmount(cur.getAmount() - 1);
                    if (cur.getAmount() <= 0) player.cursor = null;
                } else if (!item.isSimilar(cur)) swap(inv, slot, item, cur);
            }
            default -> { // LEFT and anything else: put down, pick up, merge or swap
                if (cur == null && item == null) return;
                if (cur != null && item != null && item.isSimilar(cur)) {
                    int move = Math.min(max - item.getAmount(), cur.getAmount());
                    item.setAmount(item.getAmount() + move);
                    cur.setAmount(cur.getAmount() - move);
                    if (cur.getAmount() <= 0) player.cursor = null;
                } else swap(inv, slot, item, cur);
            }
        }
    }

    private void swap(Inventory inv, int slot, ItemStack item, ItemStack cur) {
        player.cursor = item;
        inv.setItem(slot, cur);
    }

    /** Fires InventoryDragEvent; unless cancelled, spreads the cursor evenly over the slots that can take it. */
    void drag(int... raws) {
        Set<Integer> set = new LinkedHashSet<>();
        for (int r : raws) {
            if (r < 0 || r >= countSlots()) throw new IllegalArgumentException("No raw slot " + r + " in a view of " + countSlots());
            set.add(r);
        }
        ItemStack cur = player.cursor;
        if (cur == null || set.isEmpty()) return;
        InventoryDragEvent e = new InventoryDragEvent(this, set);
        player.server.callEvent(e);
        if (StandInServer.cancelled(e) || player.view != this) return;
        List<Integer> fit = new ArrayList<>();
        for (int r : set) {
            ItemStack s = getItem(r);
            if (s == null || (s.isSimilar(cur) && s.getAmount() < StandInInventory.max(s))) fit.add(r);
        }
        if (fit.isEmpty()) return;
        int each = Math.max(1, cur.getAmount() / fit.size());
        for (int r : fit) {
            if (cur.getAmount() <= 0) break;
            ItemStack s = getItem(r);
            int room = s == null ? StandInInventory.max(cur) : StandInInventory.max(s) - s.getAmount();
            int put = Math.min(Math.min(each, room), cur.getAmount());
            if (s == null) {
                ItemStack n = cur.clone();
                n.setAmount(put);
                setItem(r, n);
            } else s.setAmount(s.getAmount() + put);
            cur.setAmount(cur.getAmount() - put);
        }
        if (cur.getAmount() <= 0) player.cursor = null;
    }
}
