// Stands in for Paper's InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public final class InventoryCloseEvent extends InventoryEvent {

    /**
     * Unlike Paper's, it has no getPlayer or close reason.
     */
    public InventoryCloseEvent(Inventory inventory, HumanEntity player) {
        super(inventory, player);
    }
}
