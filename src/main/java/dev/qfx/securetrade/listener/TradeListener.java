/*
 * Turns inventory and player events into trade actions on the manager. In a trade window, clicks
 * and drags go through only in the player's own slots, and each such change tells the manager the
 * offer changed. Other window slots are blocked, and three of them act as buttons. A player's
 * close, a quit, or damage (when the config allows) cancels the player's trade through the
 * manager.
 */
package dev.qfx.securetrade.listener;

import dev.qfx.securetrade.trade.TradeHolder;
import dev.qfx.securetrade.trade.TradeManager;
import dev.qfx.securetrade.trade.TradeSession;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class TradeListener implements Listener {

    private final TradeManager manager;

    public TradeListener(TradeManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof TradeHolder holder)
            || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        TradeSession session = holder.session();
        int slot = event.getRawSlot();

        // Shift- and double-clicks move items into or out of slots the clicker doesn't own.
        if (event.getClick().isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) {
            event.setCancelled(true);
            return;
        }

        // Raw slots past the window are the player's own inventory.
        if (slot >= event.getInventory().getSize()) {
            return;
        }

        // The click is left uncancelled so the server carries out the move. The event fires before
        // the item moves, so offerChanged runs ahead of the change to the grid.
        if (session.ownsSlot(player.getUniqueId(), slot)) {
            manager.offerChanged(session);
            return;
        }

        event.setCancelled(true);

        // && binds tighter than ||, so the first player can press only 47 and the second only 51.
        // Slot 49 cancels for either player. Any other window slot, such as the other player's
        // button or grid, is just blocked.
        if (slot == 47 && session.isFirst(player.getUniqueId())
            || slot == 51 && !session.isFirst(player.getUniqueId())) {
            manager.toggleConfirm(player, session);
        } else if (slot == 49) {
            manager.cancel(session, "cancelled-manually");
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof TradeHolder holder)
            || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        boolean touchesGrid = false;

        // One window slot outside the player's own part cancels the whole drag. Slots in the
        // player's inventory are skipped, so a drag made wholly there leaves the offer untouched
        // and sends no offerChanged.
        for (int slot : event.getRawSlots()) {
            if (slot >= event.getInventory().getSize()) {
                continue;
            }

            if (!holder.session().ownsSlot(player.getUniqueId(), slot)) {
                event.setCancelled(true);
                return;
            }

            touchesGrid = true;
        }

        if (touchesGrid) {
            manager.offerChanged(holder.session());
        }
    }

    /**
     * The plugin's own closes set internalClose first, so only a player's close cancels here.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getInventory().getHolder() instanceof TradeHolder holder
            && !holder.session().internalClose()) {
            manager.cancel(holder.session(), "cancelled-closed");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        manager.cancel(manager.session(event.getPlayer().getUniqueId()), "cancelled-disconnected");
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // cancelIfDamaged is asked first, so with the setting off no session is looked up.
        if (event.getEntity() instanceof Player player && manager.cancelIfDamaged()) {
            manager.cancel(manager.session(player.getUniqueId()), "cancelled-damaged");
        }
    }
}
