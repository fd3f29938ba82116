package dev.qfx.securetrade.hook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class EconomyHook {

    private final Economy economy;

    public EconomyHook() {
        Economy found = null;

        // Vault is only a soft dependency; without it its classes are missing altogether.
        try {
            // load gives null when Vault is installed but no economy is registered, which
            // isAvailable then reports.
            found = Bukkit.getServicesManager().load(Economy.class);
        } catch (NoClassDefFoundError missing) {}

        this.economy = found;
    }

    public boolean isAvailable() {
        return economy != null;
    }

    /**
     * These need isAvailable() to be true; with no economy they would dereference null.
     */
    public String format(double amount) {
        return economy.format(amount);
    }

    public boolean has(Player player, double amount) {
        return economy.has(player, amount);
    }

    /**
     * True only when both the withdrawal and the deposit succeed; a failed deposit pays the
     * withdrawal back.
     */
    public boolean transfer(Player from, Player to, double amount) {
        if (!economy.withdrawPlayer(from, amount).transactionSuccess()) {
            return false;
        }

        if (economy.depositPlayer(to, amount).transactionSuccess()) {
            return true;
        }

        economy.depositPlayer(from, amount);

        return false;
    }
}
