// Stand-in for the Paper server API: a configuration in YAML (block style); ItemStacks are written as maps marked "==".
package org.bukkit.configuration.file;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Reads and writes YAML through SnakeYAML, turning nested maps into sections on load and sections
 * back into maps on save. Unlike Paper, comments and headers are neither read nor written. Of the
 * maps marked "==", only an ItemStack is turned back into an object; any other marked map stays a
 * plain map with string keys.
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String MARKER = "==";
    private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";

    public YamlConfiguration() {}

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        options.setAllowUnicode(true);
        options.setProcessComments(false);
        Map<String, Object> root = toMap(this);
        if (root.isEmpty()) return "";
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options).dump(root);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        map.clear();
        if (loaded == null) return;
        if (!(loaded instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a map", null);
        fill(this, m);
    }

    /** An empty configuration when the file is missing, empty or unreadable (the last is logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try {
            config.load(file);
        } catch (Exception e) {
            Logger log = Bukkit.getServer() != null ? Bukkit.getLogger() : Logger.getLogger("YamlConfiguration");
            log.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object v = e.getValue();
            if (v instanceof Map<?, ?> m && !m.containsKey(MARKER)) fill(section.createSection(key), m);
            else section.set(key, fromYaml(v));
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object v) {
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> copy = new LinkedHashMap<>();
            m.forEach((k, val) -> copy.put(String.valueOf(k), fromYaml(val)));
            Object type = copy.get(MARKER);
            if (ITEM_STACK.equals(type) || "ItemStack".equals(type)) {
                try {
                    return ItemStack.deserialize(copy);
                } catch (IllegalArgumentException ex) {
                    return copy;
                }
            }
            return copy;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(fromYaml(o));
            return out;
        }
        return v;
    }

    private static Map<String, Object> toMap(MemorySection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) out.put(key, toYaml(section.get(key)));
        return out;
    }

    private static Object toYaml(Object v) {
        if (v instanceof MemorySection s) return toMap(s);
        if (v instanceof ConfigurationSerializable cs) {
            Map<String, Object> out = new LinkedHashMap<>();
            // Other serializable types are marked with their class name, whereas Paper writes the
            // registered alias.
            out.put(MARKER, v instanceof ItemStack ? ITEM_STACK : v.getClass().getName());
            cs.serialize().forEach((k, val) -> out.put(k, toYaml(val)));
            return out;
        }
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, val) -> out.put(String.valueOf(k), toYaml(val)));
            return out;
        }
        if (v instanceof Iterable<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(toYaml(o));
            return out;
        }
        if (v instanceof Object[] a) return toYaml(List.of(a));
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) return v;
        return v.toString();
    }
}
