// Stands in for Paper's Event, with the cancelled flag of its cancellable events.
package org.bukkit.event;

/**
 * Any event can be cancelled here; Paper allows it only on Cancellable events.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
