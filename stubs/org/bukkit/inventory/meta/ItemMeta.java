// Stands in for Paper's ItemMeta: an item's display name.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;

public final class ItemMeta {

    private Component displayName;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    // Flags only trim the tooltip that a game client shows, and nothing here shows one.
    public void addItemFlags(ItemFlag... flags) {
    }
}
