package dev.qfx.securetrade;

import dev.qfx.securetrade.command.TradeCommand;
import dev.qfx.securetrade.data.TradeDatabase;
import dev.qfx.securetrade.hook.EconomyHook;
import dev.qfx.securetrade.listener.TradeListener;
import dev.qfx.securetrade.trade.TradeManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class SecureTradePlugin extends JavaPlugin {

    private TradeDatabase database;

    private TradeManager tradeManager;

    @Override
    public void onEnable() {
        // The config is saved first, since it also makes the data folder that trades.db goes in.
        saveDefaultConfig();

        Messages messages = new Messages(this);

        database = new TradeDatabase(this);
        // The hook looks up Vault's economy once, here, so an economy registered after enabling is
        // never seen.
        tradeManager = new TradeManager(this, messages, database, new EconomyHook());

        // getCommand gives null when plugin.yml doesn't declare trade, so that entry must stay.
        getCommand("trade").setExecutor(new TradeCommand(tradeManager, messages));
        Bukkit.getPluginManager().registerEvents(new TradeListener(tradeManager), this);
    }

    @Override
    public void onDisable() {
        // Open trades hand their items back before the database closes.
        tradeManager.shutdown();
        database.close();
    }
}
