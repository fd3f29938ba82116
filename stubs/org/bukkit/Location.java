// Stands in for Paper's Location: a point in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {

    /**
     * Ignores the worlds; Paper throws IllegalArgumentException when they differ.
     */
    public double distanceSquared(Location other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }
}
