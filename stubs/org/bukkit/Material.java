// Stands in for Paper's Material: the materials that the plug-in and the console use.
package org.bukkit;

public enum Material {
    AIR(0),
    STONE(64),
    DIAMOND(64),
    GRAY_STAINED_GLASS_PANE(64),
    BARRIER(64),
    LIME_CONCRETE(64),
    RED_CONCRETE(64),
    GOLD_INGOT(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
