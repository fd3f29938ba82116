/*
 * Ties a trade inventory to its session: code that holds the inventory can reach the session
 * through this holder, and the holder returns that session's inventory.
 */
package dev.qfx.securetrade.trade;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class TradeHolder implements InventoryHolder {

    private final TradeSession session;

    public TradeHolder(TradeSession session) {
        this.session = session;
    }

    public TradeSession session() {
        return session;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return session.inventory();
    }
}
