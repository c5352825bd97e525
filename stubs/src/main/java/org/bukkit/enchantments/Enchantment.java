// Stand-in for the Paper server API: enchantments (only those the plug-in names).
package org.bukkit.enchantments;

import java.util.List;

public abstract class Enchantment {
    public static final Enchantment SHARPNESS = new Simple("SHARPNESS", 5);

    public abstract String getName();
    public abstract int getMaxLevel();
    public abstract int getStartLevel();

    /** By the name getName gives, ignoring case; null when unknown. */
    public static Enchantment getByName(String name) {
        // Only SHARPNESS is known here, so any other name gives null, unlike Paper.
        for (Enchantment e : List.of(SHARPNESS)) if (e.getName().equalsIgnoreCase(name)) return e;
        return null;
    }

    @Override
    public String toString() { return getName(); }

    private static final class Simple extends Enchantment {
        private final String name;
        private final int maxLevel;

        Simple(String name, int maxLevel) {
            this.name = name;
            this.maxLevel = maxLevel;
        }

        public String getName() { return name; }
        public int getMaxLevel() { return maxLevel; }
        public int getStartLevel() { return 1; }
    }
}
