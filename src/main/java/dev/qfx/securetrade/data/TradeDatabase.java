/*
 * Keeps a history of finished trades in an SQLite file, trades.db, in the plugin's data folder,
 * over one connection that stays open until close. The constructor opens the file and creates the
 * trades table if it is absent; a failure there becomes an unchecked exception out of the
 * constructor. record writes one row per trade and close ends the connection, so it must come
 * last.
 */
package dev.qfx.securetrade.data;

import dev.qfx.securetrade.SecureTradePlugin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class TradeDatabase {

    private final SecureTradePlugin plugin;

    private final Connection connection;

    public TradeDatabase(SecureTradePlugin plugin) {
        this.plugin = plugin;

        try {
            // SQLite creates the file if it is missing, but not the folder it goes in.
            connection = DriverManager.getConnection(
                "jdbc:sqlite:" + new File(plugin.getDataFolder(), "trades.db")
            );

            try (Statement statement = connection.createStatement()) {
                statement.execute(
                    "CREATE TABLE IF NOT EXISTS trades (time INTEGER, first_uuid TEXT, first_name TEXT, "
                        + "second_uuid TEXT, second_name TEXT, first_items TEXT, second_items TEXT, "
                        + "first_money REAL, second_money REAL)"
                );
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not open trades.db", e);
        }
    }

    public void record(
        Player first,
        Player second,
        List<ItemStack> firstItems,
        List<ItemStack> secondItems,
        double firstMoney,
        double secondMoney
    ) {
        // Values are bound by position, so the setter indexes below must follow the CREATE TABLE
        // column order: time, first uuid and name, second uuid and name, the two item lists, then
        // the two money amounts.
        try (PreparedStatement insert = connection.prepareStatement(
            "INSERT INTO trades VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
        )) {
            // The time column holds epoch milliseconds.
            insert.setLong(1, System.currentTimeMillis());
            insert.setString(2, first.getUniqueId().toString());
            insert.setString(3, first.getName());
            insert.setString(4, second.getUniqueId().toString());
            insert.setString(5, second.getName());
            insert.setString(6, describe(firstItems));
            insert.setString(7, describe(secondItems));
            insert.setDouble(8, firstMoney);
            insert.setDouble(9, secondMoney);
            insert.executeUpdate();
        } catch (SQLException e) {
            // The trade has already gone through, so a failed record is only logged.
            plugin.getLogger().warning("Could not record a trade: " + e.getMessage());
        }
    }

    /**
     * Such as "DIAMOND x5, STONE x3".
     */
    private static String describe(List<ItemStack> items) {
        // An empty list gives an empty string. Each stack is listed on its own, so two stacks of
        // one type appear twice, as "STONE x64, STONE x3".
        return items.stream()
            .map(item -> item.getType() + " x" + item.getAmount())
            .collect(Collectors.joining(", "));
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close trades.db: " + e.getMessage());
        }
    }
}
