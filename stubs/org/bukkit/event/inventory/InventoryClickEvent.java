// Stands in for Paper's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public final class InventoryClickEvent extends InventoryEvent {

    private final int rawSlot;

    private final ClickType click;

    /**
     * It has no cursor, current item or action, unlike Paper's.
     */
    public InventoryClickEvent(Inventory inventory, HumanEntity player, int rawSlot, ClickType click) {
        super(inventory, player);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return player;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }
}
