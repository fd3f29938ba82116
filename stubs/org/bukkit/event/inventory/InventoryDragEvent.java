// Stands in for Paper's InventoryDragEvent.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public final class InventoryDragEvent extends InventoryEvent {

    private final Set<Integer> rawSlots;

    /**
     * It has no new items, cursor or drag type, unlike Paper's.
     */
    public InventoryDragEvent(Inventory inventory, HumanEntity player, Set<Integer> rawSlots) {
        super(inventory, player);
        this.rawSlots = rawSlots;
    }

    public HumanEntity getWhoClicked() {
        return player;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
