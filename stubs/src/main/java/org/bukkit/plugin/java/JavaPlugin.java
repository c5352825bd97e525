// Stand-in for the Paper server API: a plug-in's main class; the loader calls init, then onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    public JavaPlugin() {}

    /** Called once by the stand-in's loader before onEnable. The logger is named after the plug-in, its parent the server's. */
    public final void init(Server server, String name, File dataFolder) {
        if (this.server != null) throw new IllegalStateException("Plugin already initialized");
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        // No plug-in name is prefixed to records, unlike Paper's plug-in logger.
        this.logger = new Logger(name, null) {};
        if (server.getLogger() != null) logger.setParent(server.getLogger());
    }

    public void onEnable() {}

    public void onDisable() {}

    public final Server getServer() { return server; }
    public final String getName() { return name; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }

    /** dataFolder/config.yml, loaded on first use (no defaults are merged in). */
    public FileConfiguration getConfig() {
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config to " + new File(dataFolder, "config.yml") + ": " + e);
        }
    }

    /** Copies the bundled config.yml into the data folder only when the file is absent. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
            config = null;
        } catch (IOException e) {
            logger.severe("Could not save config.yml to " + file + ": " + e);
        }
    }

    /** A resource of the plug-in's class loader; null when absent. */
    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    /** A command declared in plugin.yml; null otherwise. */
    public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }

    /**
     * Bukkit gives the description's full name with version; this gives the name alone.
     */
    @Override
    public String toString() { return name; }
}
