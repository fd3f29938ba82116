// Stands in for Paper's World: a world known by its name.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public record World(String name) {

    /**
     * Only prints, where Paper spawns a dropped item entity near the spot.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        System.out.println("[" + name + "] dropped " + item + " at " + location.x() + " " + location.y() + " " + location.z());
    }
}
