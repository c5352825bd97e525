// Stand-in for the Paper server API: potion effect types (only those the plug-in names).
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType INVISIBILITY = new Simple("INVISIBILITY");

    public abstract String getName();

    @Override
    public String toString() { return getName(); }

    private static final class Simple extends PotionEffectType {
        private final String name;

        Simple(String name) { this.name = name; }

        public String getName() { return name; }
    }
}
