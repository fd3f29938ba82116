/*
 * A pending request from sender to receiver, which expires once the current time passes expiresAt.
 */
package dev.qfx.securetrade.trade;

import java.time.Instant;
import java.util.UUID;

public record TradeRequest(UUID sender, UUID receiver, Instant expiresAt) {

    public boolean expired() {
        return Instant.now().isAfter(expiresAt);
    }
}
