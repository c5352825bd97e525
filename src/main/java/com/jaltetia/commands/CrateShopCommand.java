package com.jaltetia.commands;

import com.jaltetia.manager.CrateManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CrateShopCommand implements CommandExecutor {
    private final CrateManager crateManager;

    public CrateShopCommand(CrateManager crateManager) {
        this.crateManager = crateManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        crateManager.openCrateShop(player);
        return true;
    }
}
