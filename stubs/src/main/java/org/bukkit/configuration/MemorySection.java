// Stand-in for the Paper server API: a configuration section kept in memory, keys in insertion order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Keeps one insertion-ordered map per section and walks dotted paths through nested sections.
 * Unlike Paper, a section has no parent, root or default configuration, so the one-argument
 * getters fall back to 0 or null and never to a default value. The path separator is always a dot.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final String name;

    /** The root section. */
    protected MemorySection() { this.name = ""; }

    protected MemorySection(String name) { this.name = name; }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s)
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
        }
        return keys;
    }

    public boolean contains(String path) { return get(path) != null; }

    public Object get(String path) {
        if (path.isEmpty()) return this;
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection next)) return null;
            section = next;
        }
        return section.map.get(parts[parts.length - 1]);
    }

    /**
     * An empty path is stored here under the empty key, whereas Paper rejects an empty path with
     * an IllegalArgumentException.
     */
    public void set(String path, Object value) {
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                next = new MemorySection(parts[i]);
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) section.map.remove(key);
        else section.map.put(key, value);
    }

    /** An empty section at the path, replacing what was there. */
    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        MemorySection section = new MemorySection(path.substring(dot + 1));
        set(path, section);
        return section;
    }

    public String getString(String path) { return getString(path, null); }

    /** Any stored scalar as text. */
    public String getString(String path, String def) {
        Object val = get(path);
        return val != null && !(val instanceof ConfigurationSection) ? val.toString() : def;
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public double getDouble(String path) { return getDouble(path, 0.0); }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    /** Strings, numbers, booleans and characters of the list as text; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l)
            for (Object o : l)
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
        return out;
    }

    public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack s ? s : null; }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[name='" + name + "', values=" + map + "]"; }
}
