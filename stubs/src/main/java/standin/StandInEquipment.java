// Stand-in for the Paper server: a mob's equipment, kept as set; drop chances are not kept.
package standin;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class StandInEquipment implements EntityEquipment {
    enum Part { HAND, OFF_HAND, HEAD, CHEST, LEGS, FEET }

    final StandInLiving owner;
    final Map<Part, ItemStack> items = new EnumMap<>(Part.class);

    StandInEquipment(StandInLiving owner) { this.owner = owner; }

    private ItemStack get(Part p) {
        if (owner instanceof StandInPlayer pl) {
            StandInPlayerInventory inv = pl.inventory;
            return switch (p) {
                case HAND -> inv.getItemInMainHand();
                case OFF_HAND -> inv.getItemInOffHand();
                case HEAD -> orAir(inv.getHelmet());
                case CHEST -> orAir(inv.getChestplate());
                case LEGS -> orAir(inv.getLeggings());
                case FEET -> orAir(inv.getBoots());
            };
        }
        return orAir(items.get(p));
    }

    private static ItemStack orAir(ItemStack s) { return s == null ? new ItemStack(Material.AIR) : s; }

    private void set(Part p, ItemStack s) {
        if (owner instanceof StandInPlayer pl) {
            StandInPlayerInventory inv = pl.inventory;
            switch (p) {
                case HAND -> inv.setItemInMainHand(s);
                case OFF_HAND -> inv.setItemInOffHand(s);
                case HEAD -> inv.setHelmet(s);
                case CHEST -> inv.setChestplate(s);
                case LEGS -> inv.setLeggings(s);
                case FEET -> inv.setBoots(s);
            }
            return;
        }
        if (StandInInventory.empty(s)) items.remove(p);
        else items.put(p, s.clone());
    }

    public ItemStack getItemInMainHand() { return get(Part.HAND); }
    public void setItemInMainHand(ItemStack s) { set(Part.HAND, s); }
    public void setHelmet(ItemStack s) { set(Part.HEAD, s); }
    public ItemStack getChestplate() { return get(Part.CHEST); }
    public void setChestplate(ItemStack s) { set(Part.CHEST, s); }
    public void setLeggings(ItemStack s) { set(Part.LEGS, s); }
    public void setBoots(ItemStack s) { set(Part.FEET, s); }

    /**
     * The drop-chance setters ignore the chance, so it is never kept or used; on a Paper server a
     * mob's equipment drop chances are stored and decide what it drops at death.
     */
    public void setItemInMainHandDropChance(float c) {}
    public void setHelmetDropChance(float c) {}
    public void setChestplateDropChance(float c) {}
    public void setLeggingsDropChance(float c) {}
    public void setBootsDropChance(float c) {}
}
