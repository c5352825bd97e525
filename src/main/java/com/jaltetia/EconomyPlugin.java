/*
 * Boots a Bukkit server plugin. On enable it builds the managers for economy, shop, crates,
 * auctions, ranks, settings, combat and warps, and passes each one through constructors to the
 * command objects that use it. It then binds those objects to command names as executors and tab
 * completers, and registers the ones with event handlers as listeners. Construction order follows
 * those dependencies. On disable, five of the managers kept in fields are saved in turn, and other
 * code can reach the shared economy manager through the plugin instance.
 */
package com.jaltetia;

import com.jaltetia.commands.AhCommand;
import com.jaltetia.commands.AnnounceCommand;
import com.jaltetia.commands.BalCommand;
import com.jaltetia.commands.BountyCommand;
import com.jaltetia.commands.CoinflipCommand;
import com.jaltetia.commands.CrateShopCommand;
import com.jaltetia.commands.DelWarpCommand;
import com.jaltetia.commands.FlyCommand;
import com.jaltetia.commands.FreezeCommand;
import com.jaltetia.commands.GamodeCommand;
import com.jaltetia.commands.HomeCommand;
import com.jaltetia.commands.InvseeCommand;
import com.jaltetia.commands.KitAdminCommand;
import com.jaltetia.commands.KitCommand;
import com.jaltetia.commands.PayCommand;
import com.jaltetia.commands.PrankCommand;
import com.jaltetia.commands.PvpBotsCommand;
import com.jaltetia.commands.SellCommand;
import com.jaltetia.commands.SetAmountCommand;
import com.jaltetia.commands.SetBalCommand;
import com.jaltetia.commands.SetCrateCommand;
import com.jaltetia.commands.SetKeyPriceCommand;
import com.jaltetia.commands.SetRankCommand;
import com.jaltetia.commands.SetWarpCommand;
import com.jaltetia.commands.SettingsCommand;
import com.jaltetia.commands.ShopCommand;
import com.jaltetia.commands.SudoCommand;
import com.jaltetia.commands.TpCommand;
import com.jaltetia.commands.TpaCommand;
import com.jaltetia.commands.TradeCommand;
import com.jaltetia.commands.TradeRollbackCommand;
import com.jaltetia.commands.VanishCommand;
import com.jaltetia.commands.WarpsCommand;
import com.jaltetia.manager.AuctionHouseManager;
import com.jaltetia.manager.BountyManager;
import com.jaltetia.manager.CombatManager;
import com.jaltetia.manager.CrateManager;
import com.jaltetia.manager.EconomyManager;
import com.jaltetia.manager.HomeManager;
import com.jaltetia.manager.KitManager;
import com.jaltetia.manager.RankManager;
import com.jaltetia.manager.RankPermissionManager;
import com.jaltetia.manager.ScoreboardManager;
import com.jaltetia.manager.SellGui;
import com.jaltetia.manager.SettingsManager;
import com.jaltetia.manager.ShopManager;
import com.jaltetia.manager.TradeLogger;
import com.jaltetia.manager.WarpManager;

import java.util.Objects;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit creates one instance of this class and calls onEnable and onDisable on it; that instance
 * is also the plugin handle passed into most managers and commands built below.
 */
public class EconomyPlugin extends JavaPlugin {

    /**
     * Managers needed by onDisable or getEconomyManager must be fields; objects used only while
     * wiring stay locals in onEnable and remain reachable only through the executors and listeners
     * they are registered with.
     */
    private EconomyManager economyManager;
    private SellGui sellGui;
    private ShopManager shopManager;
    private CrateManager crateManager;
    private AuctionHouseManager auctionHouseManager;
    private RankManager rankManager;
    private RankPermissionManager rankPermissionManager;
    private ScoreboardManager scoreboardManager;
    private SettingsManager settingsManager;
    private CombatManager combatManager;
    private WarpManager warpManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder if none exists yet; it runs before any
        // manager is built, so a manager that reads the config finds the file.
        saveDefaultConfig();

        // The economy manager comes first because the shop, sell GUI, crate, auction, scoreboard,
        // coinflip, trade, rollback and bounty objects all take it. shopManager in turn must exist
        // before sellGui.
        economyManager = new EconomyManager(this);
        shopManager = new ShopManager(this, economyManager);
        sellGui = new SellGui(this, economyManager, shopManager);
        crateManager = new CrateManager(this, economyManager);
        auctionHouseManager = new AuctionHouseManager(this, economyManager);
        // rankManager must precede rankPermissionManager, scoreboardManager, the vanish and
        // pvpbots commands, homeManager and kitCommand, all of which receive it.
        rankManager = new RankManager(this);
        rankPermissionManager = new RankPermissionManager(this, rankManager);
        // settingsManager likewise has to exist before scoreboardManager, combatManager,
        // homeCommand, tradeCommand, settingsCommand and tpaCommand are constructed.
        settingsManager = new SettingsManager(this);
        scoreboardManager = new ScoreboardManager(this, economyManager, rankManager, settingsManager);
        // combatManager is handed to both homeCommand and tpaCommand, so both work with the same
        // instance.
        combatManager = new CombatManager(this, settingsManager);
        warpManager = new WarpManager(this);
        // Commands that also act as listeners or shared handlers are built once into locals, so
        // one object can serve as executor, tab completer and listener.
        VanishCommand vanishCommand = new VanishCommand(this, rankManager);
        PvpBotsCommand pvpBotsCommand = new PvpBotsCommand(this, rankManager);
        FreezeCommand freezeCommand = new FreezeCommand();
        HomeManager homeManager = new HomeManager(this, rankManager);
        HomeCommand homeCommand = new HomeCommand(this, homeManager, combatManager, settingsManager);
        CoinflipCommand coinflipCommand = new CoinflipCommand(economyManager);
        // One TradeLogger is passed to both the trade and traderollback commands, so both use the
        // same logger object.
        TradeLogger tradeLogger = new TradeLogger(this);
        TradeCommand tradeCommand = new TradeCommand(settingsManager, economyManager, tradeLogger);
        TradeRollbackCommand tradeRollbackCommand = new TradeRollbackCommand(tradeLogger, economyManager);
        SettingsCommand settingsCommand = new SettingsCommand(settingsManager);
        TpaCommand tpaCommand = new TpaCommand(this, settingsManager, combatManager);
        SetWarpCommand setWarpCommand = new SetWarpCommand(warpManager);
        DelWarpCommand delWarpCommand = new DelWarpCommand(warpManager);
        WarpsCommand warpsCommand = new WarpsCommand(warpManager);
        BountyManager bountyManager = new BountyManager(this);
        BountyCommand bountyCommand = new BountyCommand(bountyManager, economyManager);
        KitManager kitManager = new KitManager(this);
        KitCommand kitCommand = new KitCommand(kitManager, rankManager);
        KitAdminCommand kitAdminCommand = new KitAdminCommand(kitManager);

        // getCommand returns null for a name not declared in plugin.yml. requireNonNull then
        // throws NullPointerException and onEnable stops there, leaving the later commands unbound
        // and no listeners registered.
        Objects.requireNonNull(getCommand("bal")).setExecutor(new BalCommand(economyManager));
        Objects.requireNonNull(getCommand("setbal")).setExecutor(new SetBalCommand(economyManager));
        Objects.requireNonNull(getCommand("pay")).setExecutor(new PayCommand(economyManager));
        Objects.requireNonNull(getCommand("sell")).setExecutor(new SellCommand(sellGui));
        Objects.requireNonNull(getCommand("shop")).setExecutor(new ShopCommand(shopManager));
        Objects.requireNonNull(getCommand("crateshop")).setExecutor(new CrateShopCommand(crateManager));
        Objects.requireNonNull(getCommand("setcrate")).setExecutor(new SetCrateCommand(crateManager));
        Objects.requireNonNull(getCommand("setkeyprice")).setExecutor(new SetKeyPriceCommand(crateManager));
        Objects.requireNonNull(getCommand("ah")).setExecutor(new AhCommand(auctionHouseManager));
        Objects.requireNonNull(getCommand("setamount")).setExecutor(new SetAmountCommand(shopManager));
        Objects.requireNonNull(getCommand("setrank")).setExecutor(new SetRankCommand(rankManager, rankPermissionManager));
        Objects.requireNonNull(getCommand("announce")).setExecutor(new AnnounceCommand());
        Objects.requireNonNull(getCommand("tp")).setExecutor(new TpCommand());
        Objects.requireNonNull(getCommand("gamode")).setExecutor(new GamodeCommand());
        Objects.requireNonNull(getCommand("fly")).setExecutor(new FlyCommand());
        Objects.requireNonNull(getCommand("vanish")).setExecutor(vanishCommand);
        Objects.requireNonNull(getCommand("pvpbots")).setExecutor(pvpBotsCommand);
        Objects.requireNonNull(getCommand("freeze")).setExecutor(freezeCommand);
        Objects.requireNonNull(getCommand("invsee")).setExecutor(new InvseeCommand());
        Objects.requireNonNull(getCommand("sudo")).setExecutor(new SudoCommand());
        // One HomeCommand object receives sethome, home, delhome and homes; the Command argument
        // passed to it identifies which of the four ran.
        Objects.requireNonNull(getCommand("sethome")).setExecutor(homeCommand);
        Objects.requireNonNull(getCommand("home")).setExecutor(homeCommand);
        Objects.requireNonNull(getCommand("delhome")).setExecutor(homeCommand);
        Objects.requireNonNull(getCommand("homes")).setExecutor(homeCommand);
        Objects.requireNonNull(getCommand("coinflip")).setExecutor(coinflipCommand);
        Objects.requireNonNull(getCommand("prank")).setExecutor(new PrankCommand());
        Objects.requireNonNull(getCommand("trade")).setExecutor(tradeCommand);
        Objects.requireNonNull(getCommand("traderollback")).setExecutor(tradeRollbackCommand);
        Objects.requireNonNull(getCommand("settings")).setExecutor(settingsCommand);
        // tpa, tpahere, tpaccept and tpdeny share one TpaCommand instance, so any state it keeps
        // between calls is common to all four names.
        Objects.requireNonNull(getCommand("tpa")).setExecutor(tpaCommand);
        Objects.requireNonNull(getCommand("tpahere")).setExecutor(tpaCommand);
        Objects.requireNonNull(getCommand("tpaccept")).setExecutor(tpaCommand);
        Objects.requireNonNull(getCommand("tpdeny")).setExecutor(tpaCommand);
        Objects.requireNonNull(getCommand("setwarp")).setExecutor(setWarpCommand);
        Objects.requireNonNull(getCommand("delwarp")).setExecutor(delWarpCommand);
        Objects.requireNonNull(getCommand("warps")).setExecutor(warpsCommand);
        // bounty and bounties share one BountyCommand, but only bounty gets it as a tab completer
        // below.
        Objects.requireNonNull(getCommand("bounty")).setExecutor(bountyCommand);
        Objects.requireNonNull(getCommand("bounties")).setExecutor(bountyCommand);
        Objects.requireNonNull(getCommand("kit")).setExecutor(kitCommand);
        Objects.requireNonNull(getCommand("kitadmin")).setExecutor(kitAdminCommand);

        // The completers for bal, setbal, pay, setcrate, ah, setamount, setrank, tp, gamode,
        // invsee, sudo and prank are new instances, separate from the executors bound above,
        // though built with the same managers. Commands with no line here, such as sell, shop or
        // warps, get no completer set. Bukkit then uses the executor if it implements
        // TabCompleter, and otherwise its default player-name completion.
        Objects.requireNonNull(getCommand("bal")).setTabCompleter(new BalCommand(economyManager));
        Objects.requireNonNull(getCommand("setbal")).setTabCompleter(new SetBalCommand(economyManager));
        Objects.requireNonNull(getCommand("pay")).setTabCompleter(new PayCommand(economyManager));
        Objects.requireNonNull(getCommand("setcrate")).setTabCompleter(new SetCrateCommand(crateManager));
        Objects.requireNonNull(getCommand("ah")).setTabCompleter(new AhCommand(auctionHouseManager));
        Objects.requireNonNull(getCommand("setamount")).setTabCompleter(new SetAmountCommand(shopManager));
        Objects.requireNonNull(getCommand("setrank")).setTabCompleter(new SetRankCommand(rankManager, rankPermissionManager));
        Objects.requireNonNull(getCommand("tp")).setTabCompleter(new TpCommand());
        Objects.requireNonNull(getCommand("gamode")).setTabCompleter(new GamodeCommand());
        Objects.requireNonNull(getCommand("pvpbots")).setTabCompleter(pvpBotsCommand);
        Objects.requireNonNull(getCommand("freeze")).setTabCompleter(freezeCommand);
        Objects.requireNonNull(getCommand("invsee")).setTabCompleter(new InvseeCommand());
        Objects.requireNonNull(getCommand("sudo")).setTabCompleter(new SudoCommand());
        Objects.requireNonNull(getCommand("sethome")).setTabCompleter(homeCommand);
        Objects.requireNonNull(getCommand("home")).setTabCompleter(homeCommand);
        Objects.requireNonNull(getCommand("delhome")).setTabCompleter(homeCommand);
        Objects.requireNonNull(getCommand("coinflip")).setTabCompleter(coinflipCommand);
        Objects.requireNonNull(getCommand("prank")).setTabCompleter(new PrankCommand());
        Objects.requireNonNull(getCommand("trade")).setTabCompleter(tradeCommand);
        Objects.requireNonNull(getCommand("traderollback")).setTabCompleter(tradeRollbackCommand);
        Objects.requireNonNull(getCommand("tpa")).setTabCompleter(tpaCommand);
        Objects.requireNonNull(getCommand("tpahere")).setTabCompleter(tpaCommand);
        Objects.requireNonNull(getCommand("tpaccept")).setTabCompleter(tpaCommand);
        Objects.requireNonNull(getCommand("tpdeny")).setTabCompleter(tpaCommand);
        Objects.requireNonNull(getCommand("setwarp")).setTabCompleter(setWarpCommand);
        Objects.requireNonNull(getCommand("delwarp")).setTabCompleter(delWarpCommand);
        Objects.requireNonNull(getCommand("bounty")).setTabCompleter(bountyCommand);
        Objects.requireNonNull(getCommand("kit")).setTabCompleter(kitCommand);
        Objects.requireNonNull(getCommand("kitadmin")).setTabCompleter(kitAdminCommand);

        // Each listener is the same instance bound as an executor, so its event handlers and
        // command handling share that object's fields. ScoreboardManager, HomeManager,
        // BountyManager, KitManager, TradeLogger and DelWarpCommand are not registered as
        // listeners.
        getServer().getPluginManager().registerEvents(sellGui, this);
        getServer().getPluginManager().registerEvents(economyManager, this);
        getServer().getPluginManager().registerEvents(shopManager, this);
        getServer().getPluginManager().registerEvents(crateManager, this);
        getServer().getPluginManager().registerEvents(auctionHouseManager, this);
        getServer().getPluginManager().registerEvents(rankManager, this);
        getServer().getPluginManager().registerEvents(rankPermissionManager, this);
        getServer().getPluginManager().registerEvents(vanishCommand, this);
        getServer().getPluginManager().registerEvents(pvpBotsCommand, this);
        getServer().getPluginManager().registerEvents(freezeCommand, this);
        getServer().getPluginManager().registerEvents(coinflipCommand, this);
        getServer().getPluginManager().registerEvents(homeCommand, this);
        getServer().getPluginManager().registerEvents(tradeCommand, this);
        getServer().getPluginManager().registerEvents(settingsCommand, this);
        getServer().getPluginManager().registerEvents(combatManager, this);
        getServer().getPluginManager().registerEvents(warpManager, this);
        getServer().getPluginManager().registerEvents(setWarpCommand, this);
        getServer().getPluginManager().registerEvents(tpaCommand, this);
        getServer().getPluginManager().registerEvents(warpsCommand, this);
        getServer().getPluginManager().registerEvents(bountyCommand, this);
        getServer().getPluginManager().registerEvents(kitCommand, this);
        getServer().getPluginManager().registerEvents(kitAdminCommand, this);

        // These two calls come after all wiring, so if any earlier requireNonNull throws, neither
        // of them runs.
        rankManager.applyAllOnline();
        // scoreboardManager is never registered as a listener; this start call is the only thing
        // that sets it going.
        scoreboardManager.start();

        // Reached only when every command lookup above succeeded.
        getLogger().info("JaltetiaEssential has been enabled!");
    }

    @Override
    public void onDisable() {
        // Each save is guarded because a field stays null if onEnable never reached its
        // constructor. Without the check, one null manager would throw NullPointerException here
        // and skip every save after it.
        if (economyManager != null) {
            // The economy manager is the only one saved through saveAll. Warps, homes, bounties,
            // kits, settings and the trade logger get no save call in this method.
            economyManager.saveAll();
        }
        if (crateManager != null) {
            crateManager.save();
        }
        if (auctionHouseManager != null) {
            auctionHouseManager.save();
        }
        if (rankManager != null) {
            rankManager.save();
        }
        if (rankPermissionManager != null) {
            rankPermissionManager.save();
        }
        // Logged even when some managers were null and their saves were skipped.
        getLogger().info("JaltetiaEssential has been disabled!");
    }

    /**
     * Returns null before onEnable runs, or if onEnable failed before the economy manager was
     * built. Otherwise it returns the same instance every command and manager here received.
     */
    public EconomyManager getEconomyManager() {
        return economyManager;
    }
}
