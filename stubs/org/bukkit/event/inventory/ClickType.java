// Stands in for Paper's ClickType: the clicks that the console makes.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    DOUBLE_CLICK;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT;
    }
}
