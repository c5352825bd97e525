/*
 * Checks that the plugin enables and that every command declared in plugin.yml has an executor. It
 * then changes balances, ranks, crates, auction listings and rank permissions, stops the server,
 * and reads each data file back with YamlConfiguration to show the stop saved every change.
 */
package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class PluginLoadTest extends PluginTestBase {

    private YamlConfiguration yml(String file) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), file));
    }

    @Test
    void everyDeclaredCommandHasAnExecutorAndStopSavesTheData() throws Exception {
        assertTrue(server.isEnabled(plugin));
        Map<String, Object> commands;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            // The command map comes from the plugin.yml on the class path, so a command added
            // there without an executor fails this test.
            commands = (Map<String, Object>) new Yaml().<Map<String, Object>>load(in).get("commands");
        }
        for (String name : commands.keySet()) {
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
        type(alice, "/setbal bob 500");
        type(alice, "/setrank bob VIP");
        server.give(alice, Material.DIAMOND, 2);
        type(alice, "/setcrate gems");
        type(alice, "/ah sell 25");
        // toggled but not saved from the menu, so only the stop writes it
        type(alice, "/setrank perms VIP");
        // Slot 2 of the permission menu is the fly toggle, as RankTest also uses.
        server.click(alice, 2, ClickType.LEFT);
        server.stop();
        String id = bob.getUniqueId().toString();
        assertEquals(500, yml("balances.yml").getDouble("balances." + id));
        assertEquals("VIP", yml("ranks.yml").getString("players." + id));
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 2)), yml("crates.yml").getList("crates.gems.rewards"));
        // The first listing is stored under key 0 with its price.
        assertEquals(25, yml("ah-data.yml").getDouble("listings.0.price"));
        assertEquals(List.of("fly"), yml("rank-permissions.yml").getStringList("ranks.vip"));
    }
}
