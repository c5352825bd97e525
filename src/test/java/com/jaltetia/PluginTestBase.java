package com.jaltetia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder, loads the plug-in from the class path as the server
 * does, and joins op alice and bob (not op).
 */
abstract class PluginTestBase {
    /**
     * JUnit gives each test a fresh folder; restart reuses the same one, so saved data carries
     * over.
     */
    @TempDir
    File folder;
    StandInServer server;
    EconomyPlugin plugin;
    StandInPlayer alice;
    StandInPlayer bob;

    @BeforeEach
    void startServer() {
        start();
        alice = server.join("alice");
        alice.setOp(true);
        bob = server.join("bob");
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Stops the server and starts a new one on the same folder; the players join again. */
    void restart() {
        server.stop();
        // The new server hands out new player objects, so the fields are reassigned and alice is
        // made op again.
        start();
        alice = server.join("alice");
        alice.setOp(true);
        bob = server.join("bob");
    }

    private void start() {
        server = StandInServer.start(folder);
        server.echo = false;
        plugin = (EconomyPlugin) server.loadPlugin(null);
    }

    /** Types a line as the player, after forgetting what the player was told before. */
    void type(StandInPlayer player, String line) {
        // told only sees messages produced by this line.
        player.clearMessages();
        server.type(player, line);
    }

    /** alice opens the rank's permission menu, toggles the listed command slots and saves. */
    void toggle(String rank, int... slots) {
        type(alice, "/setrank perms " + rank);
        assertEquals("Command Permissions", ChatColor.stripColor(alice.getOpenInventory().getTitle()));
        for (int slot : slots) server.click(alice, slot, ClickType.LEFT);
        // Slot 40 saves the permission menu.
        server.click(alice, 40, ClickType.LEFT);
    }

    String told(StandInPlayer player) {
        // Messages are joined with newlines, so multi-line replies compare as one string.
        return String.join("\n", player.messages());
    }
}
