// Stand-in for the Paper server: a player's inventory, 36 slots (slot 0 the main hand), armour and off hand kept apart.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    final ItemStack[] armor = new ItemStack[4]; // boots, leggings, chestplate, helmet
    ItemStack offHand;
    int held;

    StandInPlayerInventory(StandInPlayer owner) {
        // The size covers only the 36 storage slots, whereas Paper's player inventory also counts
        // armour and off hand, 41 slots in all.
        super(owner, 36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(held);
        return s != null ? s : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack s) { setItem(held, s); }

    public ItemStack getItemInOffHand() { return empty(offHand) ? new ItemStack(Material.AIR) : offHand; }

    public void setItemInOffHand(ItemStack s) { offHand = empty(s) ? null : s.clone(); }

    private ItemStack armor(int i) { return empty(armor[i]) ? null : armor[i]; }

    public ItemStack getHelmet() { return armor(3); }

    public ItemStack getChestplate() { return armor(2); }

    public ItemStack getLeggings() { return armor(1); }

    public ItemStack getBoots() { return armor(0); }

    public void setHelmet(ItemStack s) { armor[3] = empty(s) ? null : s.clone(); }

    public void setChestplate(ItemStack s) { armor[2] = empty(s) ? null : s.clone(); }

    public void setLeggings(ItemStack s) { armor[1] = empty(s) ? null : s.clone(); }

    public void setBoots(ItemStack s) { armor[0] = empty(s) ? null : s.clone(); }

    public void clear() {
        super.clear();
        java.util.Arrays.fill(armor, null);
        offHand = null;
    }
}
