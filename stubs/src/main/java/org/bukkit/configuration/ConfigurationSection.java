// Stand-in for the Paper server API: a section of a configuration; paths are dotted ("a.b.c").
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public interface ConfigurationSection {
    /** Keys in insertion order; deep gives dotted paths of everything below. */
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    Object get(String path);
    /** A null value removes the path. */
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    boolean getBoolean(String path, boolean def);
    double getDouble(String path);
    double getDouble(String path, double def);
    long getLong(String path, long def);
    List<?> getList(String path);
    List<String> getStringList(String path);
    ItemStack getItemStack(String path);
    ConfigurationSection getConfigurationSection(String path);
    boolean isConfigurationSection(String path);
}
