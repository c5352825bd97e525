package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class PluginLoadTest extends PluginTestBase {

    @Test
    void everyDeclaredCommandHasAnExecutorAndStopSavesTheData() throws Exception {
        assertTrue(server.isEnabled(plugin));
        Map<String, Object> commands;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            commands = (Map<String, Object>) new Yaml().<Map<String, Object>>load(in).get("commands");
        }
        for (String name : commands.keySet()) {
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
        server.stop();
        for (String file : new String[] {"balances.yml", "ranks.yml", "crates.yml", "ah-data.yml", "rank-permissions.yml"}) {
            assertTrue(new File(plugin.getDataFolder(), file).exists(), file);
        }
    }
}
