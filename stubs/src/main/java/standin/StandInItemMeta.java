// Stand-in for the Paper server API: the one item meta of every item (display name, lore, enchantments, skull owner); it only keeps values.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class StandInItemMeta implements SkullMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private OfflinePlayer owner;
    private PlayerProfile profile;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }

    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    /**
     * Owner and profile are kept apart here, so setting a profile leaves an earlier owning player
     * in place and ownerName still prefers that player; on a server skull meta holds one profile,
     * which either setter replaces.
     */
    public void setOwnerProfile(PlayerProfile profile) { this.profile = profile; }

    /** True when nothing is set: such meta counts as none. */
    public boolean isEmpty() { return displayName == null && lore == null && enchants.isEmpty() && owner == null && profile == null; }

    /** The owner's name, from the owning player or else the profile; null when none. */
    public String ownerName() { return owner != null ? owner.getName() : profile != null ? profile.getName() : null; }

    public StandInItemMeta copy() {
        StandInItemMeta c = new StandInItemMeta();
        c.displayName = displayName;
        c.lore = lore == null ? null : new ArrayList<>(lore);
        c.enchants = new LinkedHashMap<>(enchants);
        c.owner = owner;
        c.profile = profile;
        return c;
    }

    /** Adds name, lore, enchants (name to level) and skull-owner to an ItemStack's serialized map. */
    public void serializeInto(Map<String, Object> map) {
        if (displayName != null) map.put("name", displayName);
        if (lore != null) map.put("lore", new ArrayList<>(lore));
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getName(), v));
            map.put("enchants", e);
        }
        if (ownerName() != null) map.put("skull-owner", ownerName());
    }

    /** Reads what serializeInto wrote; a skull owner is looked up by name on the running server. */
    public static StandInItemMeta deserialize(Map<String, Object> map) {
        StandInItemMeta m = new StandInItemMeta();
        if (map.get("name") != null) m.displayName = String.valueOf(map.get("name"));
        if (map.get("lore") instanceof List<?> l) {
            List<String> lore = new ArrayList<>();
            for (Object o : l) lore.add(String.valueOf(o));
            m.setLore(lore);
        }
        if (map.get("enchants") instanceof Map<?, ?> e) {
            e.forEach((k, v) -> {
                Enchantment ench = Enchantment.getByName(String.valueOf(k));
                if (ench != null && v instanceof Number n) m.enchants.put(ench, n.intValue());
            });
        }
        if (map.get("skull-owner") != null && Bukkit.getServer() != null) m.owner = Bukkit.getOfflinePlayer(String.valueOf(map.get("skull-owner")));
        return m;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && enchants.equals(m.enchants) && Objects.equals(ownerId(), m.ownerId()) && Objects.equals(ownerName(), m.ownerName());
    }

    private Object ownerId() { return owner != null ? owner.getUniqueId() : profile != null ? profile.getUniqueId() : null; }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchants, ownerId()); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("meta{");
        if (displayName != null) sb.append("name=").append(displayName).append(' ');
        if (lore != null) sb.append("lore=").append(lore).append(' ');
        if (!enchants.isEmpty()) sb.append("enchants=").append(enchants).append(' ');
        if (ownerName() != null) sb.append("owner=").append(ownerName()).append(' ');
        return sb.toString().trim() + "}";
    }
}
