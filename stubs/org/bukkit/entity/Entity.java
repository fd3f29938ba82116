// Stands in for Paper's Entity.
package org.bukkit.entity;

public interface Entity {
}
