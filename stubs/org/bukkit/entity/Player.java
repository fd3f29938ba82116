// Stands in for Paper's online player: prints what it is sent and keeps its inventory and open view.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public final class Player implements HumanEntity, CommandSender {

    private final UUID id = UUID.randomUUID();

    private final String name;

    private final Inventory inventory = new Inventory(null, 36, null);

    public final Set<String> permissions = new HashSet<>();

    public Location location;

    public Inventory view;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only names added to the set pass, while Paper also grants what operators and permission
     * defaults give.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The view is replaced without the close event that Paper fires for the previous one.
     */
    public void openInventory(Inventory inventory) {
        view = inventory;
    }

    public void closeInventory() {
        Inventory closed = view;

        if (closed != null) {
            view = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed, this));
        }
    }

    public void sendMessage(Component message) {
        System.out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound);
    }
}
