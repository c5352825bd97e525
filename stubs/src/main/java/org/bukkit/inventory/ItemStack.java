// Stand-in for the Paper server API: a stack of one material with an amount and meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() { return type != Material.AIR && meta != null && !meta.isEmpty(); }

    /** A copy of the meta (every item's is a StandInItemMeta, which is also a SkullMeta); null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new StandInItemMeta() : meta.copy();
    }

    /** Keeps a copy of the given meta; null clears it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (!(itemMeta instanceof StandInItemMeta m)) throw new IllegalArgumentException("Unknown item meta " + itemMeta.getClass());
        meta = m.isEmpty() ? null : m.copy();
        return true;
    }

    /** Same type and meta; the amount does not count. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.type && Objects.equals(meta(), stack.meta());
    }

    private StandInItemMeta meta() { return meta == null || meta.isEmpty() ? null : meta; }

    @Override
    public boolean equals(Object obj) { return obj instanceof ItemStack s && amount == s.amount && isSimilar(s); }

    @Override
    public int hashCode() { return Objects.hash(type, amount, meta()); }

    @Override
    public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            if (meta != null) c.meta = meta.copy();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /** type, amount, then the meta's keys (name, lore, enchants, skull-owner) when set. */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        // Amount is always written and meta keys go straight into this map; Bukkit leaves out an
        // amount of 1 and nests meta under "meta".
        if (meta != null) meta.serializeInto(map);
        return map;
    }

    /** The reverse of serialize; an unknown type throws IllegalArgumentException. */
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.matchMaterial(String.valueOf(args.get("type")));
        if (type == null) throw new IllegalArgumentException("Unknown material " + args.get("type"));
        ItemStack stack = new ItemStack(type, args.get("amount") instanceof Number n ? n.intValue() : 1);
        StandInItemMeta m = StandInItemMeta.deserialize(args);
        if (!m.isEmpty()) stack.meta = m;
        return stack;
    }

    @Override
    public String toString() { return "ItemStack{" + type.name() + " x " + amount + (meta() == null ? "" : ", " + meta) + "}"; }
}
