package com.jaltetia.commands;

import com.jaltetia.manager.SellGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the sell chest. Pricing and payment happen in SellGui when the chest is closed.
 */
public class SellCommand implements CommandExecutor {

    private final SellGui sellGui;

    public SellCommand(SellGui sellGui) {
        this.sellGui = sellGui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        // Any player may open it, since there is no op check here. The console is refused above
        // because only a player can see a chest.
        sellGui.openGui(player);
        return true;
    }
}
