/*
 * Runs the trade flow: request stores a pending request under the target's UUID, accept or deny
 * resolves it, and start opens one shared 54-slot inventory that both players' UUIDs map to.
 * Confirm toggles and offer changes redraw the control items. Once both sides confirm, a
 * per-second countdown calls complete, which checks space and balances, moves money, then swaps
 * the offered items. cancel and finishSession end a session by marking it inactive, stopping the
 * countdown, dropping both map entries and closing inventories. Distance, timeouts, cooldowns and
 * sounds are read from plugin config at each use.
 */
package dev.qfx.securetrade.trade;

import dev.qfx.securetrade.Messages;
import dev.qfx.securetrade.SecureTradePlugin;
import dev.qfx.securetrade.data.TradeDatabase;
import dev.qfx.securetrade.hook.EconomyHook;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public final class TradeManager {

    private final SecureTradePlugin plugin;

    private final Messages messages;

    private final TradeDatabase database;

    private final EconomyHook economy;

    /**
     * Pending requests are keyed by target UUID, so a target holds at most one; a newer request to
     * the same target replaces the older one.
     */
    private final Map<UUID, TradeRequest> requests = new ConcurrentHashMap<>();

    /**
     * Epoch milliseconds of each sender's last request, read by cooldownRemaining.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * While a trade runs, both participants' UUIDs map to the same session object; finishSession
     * removes both entries.
     */
    private final Map<UUID, TradeSession> sessions = new HashMap<>();

    public TradeManager(
        SecureTradePlugin plugin,
        Messages messages,
        TradeDatabase database,
        EconomyHook economy
    ) {
        this.plugin = plugin;
        this.messages = messages;
        this.database = database;
        this.economy = economy;
    }

    public TradeSession session(UUID uuid) {
        return sessions.get(uuid);
    }

    public void request(Player sender, Player target) {
        if (sender.equals(target)) {
            messages.send(sender, "cannot-trade-self");
            return;
        }

        // Neither side may already be in a session, since a player maps to only one session.
        if (session(sender.getUniqueId()) != null || session(target.getUniqueId()) != null) {
            messages.send(sender, "already-trading");
            return;
        }

        // Only the sender's bypass permission is checked here; accept checks the target's.
        if (!sender.hasPermission("securetrade.bypass.distance") && tooFar(sender, target)) {
            messages.send(
                sender,
                "too-far",
                Map.of("distance", distanceText())
            );
            return;
        }

        long remaining = cooldownRemaining(sender);

        if (remaining > 0L) {
            messages.send(
                sender,
                "cooldown",
                Map.of("seconds", Long.toString(remaining))
            );
            return;
        }

        // Timeout in seconds; it sets both the request's expiry instant and the delay of the
        // expiry task.
        int timeout = plugin.getConfig().getInt("request-timeout-seconds", 30);

        TradeRequest request = new TradeRequest(
            sender.getUniqueId(),
            target.getUniqueId(),
            Instant.now().plusSeconds(timeout)
        );

        requests.put(target.getUniqueId(), request);
        // The cooldown starts when the request is sent, whatever the target later does.
        cooldowns.put(sender.getUniqueId(), System.currentTimeMillis());

        messages.send(
            sender,
            "request-sent",
            Map.of("player", target.getName())
        );

        messages.send(
            target,
            "request-received",
            Map.of("player", sender.getName())
        );

        play(target, "request");

        // The delay is in ticks at 20 per second, e.g. 30 s gives 600 ticks. remove(key, value)
        // succeeds only if an equal request is still stored, so a request that was accepted,
        // denied or replaced by one with a later expiry sends no expiry message.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (requests.remove(target.getUniqueId(), request)) {
                messages.send(
                    sender,
                    "request-expired",
                    Map.of("player", target.getName())
                );

                messages.send(
                    target,
                    "request-expired",
                    Map.of("player", sender.getName())
                );
            }
        }, timeout * 20L);
    }

    public void accept(Player target, Player requestedSender) {
        // A null requestedSender accepts whichever request is pending for this target.
        TradeRequest request = matchingRequest(target, requestedSender);

        if (request == null) {
            messages.send(target, "no-request");
            return;
        }

        Player sender = Bukkit.getPlayer(request.sender());

        // The sender went offline, so the request is dropped instead of being left until it
        // expires.
        if (sender == null) {
            requests.remove(target.getUniqueId());
            messages.send(target, "player-not-found");
            return;
        }

        // On this failure and the distance failure below, the request stays in the map and can
        // still be accepted before it expires.
        if (session(sender.getUniqueId()) != null || session(target.getUniqueId()) != null) {
            messages.send(target, "already-trading");
            return;
        }

        // Distance is checked again at accept time, using the target's bypass permission.
        if (!target.hasPermission("securetrade.bypass.distance") && tooFar(sender, target)) {
            messages.send(
                target,
                "too-far",
                Map.of("distance", distanceText())
            );
            return;
        }

        requests.remove(target.getUniqueId());
        start(sender, target);
    }

    public void deny(Player target, Player requestedSender) {
        TradeRequest request = matchingRequest(target, requestedSender);

        if (request == null) {
            messages.send(target, "no-request");
            return;
        }

        // Removed before the sender is looked up, so denying clears the request even when the
        // sender is offline.
        requests.remove(target.getUniqueId());

        Player sender = Bukkit.getPlayer(request.sender());

        if (sender != null) {
            messages.send(
                sender,
                "request-denied",
                Map.of("player", target.getName())
            );
        }

        messages.send(
            target,
            "denied",
            Map.of("player", sender == null ? "Unknown" : sender.getName())
        );
    }

    /**
     * Returns null when there is no request, when it has expired, or when it is from someone other
     * than requestedSender; an expired request is left in the map.
     */
    private TradeRequest matchingRequest(Player target, Player requestedSender) {
        TradeRequest request = requests.get(target.getUniqueId());

        if (request == null || request.expired()) {
            return null;
        }

        if (requestedSender != null && !request.sender().equals(requestedSender.getUniqueId())) {
            return null;
        }

        return request;
    }

    /**
     * The inventory's TradeHolder lets code that receives the inventory find this session; both
     * UUIDs are registered before either player opens the shared inventory.
     */
    private void start(Player first, Player second) {
        TradeSession session = new TradeSession(first, second);

        Inventory inventory = Bukkit.createInventory(
            new TradeHolder(session),
            54,
            Component.text("SecureTrade: " + first.getName() + " ↔ " + second.getName())
        );

        // Set before decorate, which reads the session's inventory.
        session.inventory(inventory);

        decorate(session);

        sessions.put(first.getUniqueId(), session);
        sessions.put(second.getUniqueId(), session);

        first.openInventory(inventory);
        second.openInventory(inventory);

        messages.send(
            first,
            "trade-started",
            Map.of("player", second.getName())
        );

        messages.send(
            second,
            "trade-started",
            Map.of("player", first.getName())
        );
    }

    public void toggleConfirm(Player player, TradeSession session) {
        if (!session.active()) {
            return;
        }

        // Flips the clicking player's own flag, so a second click withdraws the confirmation.
        boolean confirmed = !session.confirmed(player.getUniqueId());

        session.confirmed(player.getUniqueId(), confirmed);
        updateControls(session);
        play(player, "confirm");

        // other is null if the partner is offline, and the message then uses a generic name.
        Player other = Bukkit.getPlayer(session.other(player.getUniqueId()));

        if (confirmed) {
            messages.send(
                player,
                "confirmed",
                Map.of(
                    "player",
                    other == null ? "the other player" : other.getName()
                )
            );

            if (other != null) {
                messages.send(
                    other,
                    "other-confirmed",
                    Map.of("player", player.getName())
                );
            }
        }

        // The countdown starts only when this toggle makes both flags true; a later withdrawal
        // stops the running countdown on its next run, when it sees bothConfirmed false.
        if (session.bothConfirmed()) {
            startCountdown(session);
        }
    }

    /**
     * Any offer change clears both confirmations and cancels the countdown through
     * resetConfirmations; players are told only if at least one had confirmed, so edits made
     * before anyone confirms send no message.
     */
    public void offerChanged(TradeSession session) {
        if (!session.active()) {
            return;
        }

        boolean wasConfirmed = session.confirmed(session.first()) || session.confirmed(session.second());

        session.resetConfirmations();
        updateControls(session);

        if (wasConfirmed) {
            Player first = Bukkit.getPlayer(session.first());
            Player second = Bukkit.getPlayer(session.second());

            if (first != null) {
                messages.send(first, "offer-changed");
            }

            if (second != null) {
                messages.send(second, "offer-changed");
            }
        }
    }

    public void setMoney(Player player, double amount) {
        TradeSession session = session(player.getUniqueId());

        if (session == null) {
            messages.send(player, "usage");
            return;
        }

        // Rejects NaN, infinities and negatives; zero is accepted and clears the money offer.
        if (!Double.isFinite(amount) || amount < 0.0) {
            messages.send(player, "usage");
            return;
        }

        if (!economy.isAvailable()) {
            messages.send(player, "money-disabled");
            return;
        }

        // The balance is not checked here; complete checks it just before money moves.
        session.money(player.getUniqueId(), amount);
        offerChanged(session);
        updateControls(session);

        messages.send(
            player,
            "money-set",
            Map.of("amount", economy.format(amount))
        );
    }

    /**
     * Runs every 20 ticks starting at once. With the default 3 seconds, runs at ticks 0, 20 and 40
     * announce 3, 2 and 1, and the run at tick 60 finds left at 0 and completes the trade.
     */
    private void startCountdown(TradeSession session) {
        int seconds = plugin.getConfig().getInt("confirm-countdown-seconds", 3);

        session.countdown(new BukkitRunnable() {
            int left = seconds;

            @Override
            public void run() {
                // Stops without cancelling the trade when the session has ended or a confirmation
                // was withdrawn.
                if (!session.active() || !session.bothConfirmed()) {
                    cancel();
                    return;
                }

                Player first = Bukkit.getPlayer(session.first());
                Player second = Bukkit.getPlayer(session.second());

                if (first == null || second == null) {
                    // TradeManager.this.cancel ends the trade, while the plain cancel() stops only
                    // this task.
                    TradeManager.this.cancel(session, "cancelled-disconnected");
                    cancel();
                    return;
                }

                if (left <= 0) {
                    complete(session, first, second);
                    cancel();
                    return;
                }

                Map<String, String> replacements = Map.of(
                    "seconds",
                    Integer.toString(left)
                );

                messages.send(first, "countdown", replacements);
                messages.send(second, "countdown", replacements);
                play(first, "countdown");
                play(second, "countdown");

                left--;
            }
        }.runTaskTimer(plugin, 0L, 20L));
    }

    private void complete(TradeSession session, Player first, Player second) {
        // These are copies taken from the offer slots, so the same lists are checked, given and
        // recorded.
        List<ItemStack> firstItems = session.items(first.getUniqueId());
        List<ItemStack> secondItems = session.items(second.getUniqueId());

        // Each player must have room for what the other offers; on failure cancel hands each side
        // back its own items.
        if (!canFit(first, secondItems) || !canFit(second, firstItems)) {
            cancel(session, "cancelled-inventory");
            return;
        }

        // Money moves only while the economy is available; otherwise only the items are exchanged.
        if (economy.isAvailable()) {
            if (!economy.has(first, session.money(first.getUniqueId()))
                || !economy.has(second, session.money(second.getUniqueId()))) {
                cancel(session, "cancelled-balance");
                return;
            }

            if (!economy.transfer(first, second, session.money(first.getUniqueId()))) {
                cancel(session, "cancelled-balance");
                return;
            }

            // First pays second, then second pays first; if the second payment fails, the first is
            // reversed by sending first's amount from second back to first before cancelling.
            if (!economy.transfer(second, first, session.money(second.getUniqueId()))) {
                economy.transfer(second, first, session.money(first.getUniqueId()));
                cancel(session, "cancelled-balance");
                return;
            }
        }

        // finishSession runs before the slots are cleared and the items given, so the session is
        // already inactive and unmapped and the inventory close is flagged as internal.
        finishSession(session);
        session.clearOffers();
        // addItem's leftovers are not used here because canFit has already simulated room for
        // these stacks.
        give(first, secondItems);
        give(second, firstItems);

        messages.send(
            first,
            "completed",
            Map.of("player", second.getName())
        );

        messages.send(
            second,
            "completed",
            Map.of("player", first.getName())
        );

        play(first, "complete");
        play(second, "complete");

        // Money amounts are still readable here because clearOffers only empties item slots.
        database.record(
            first,
            second,
            firstItems,
            secondItems,
            session.money(first.getUniqueId()),
            session.money(second.getUniqueId())
        );
    }

    /**
     * Does nothing for null or finished sessions, so a second call on the same session has no
     * effect.
     */
    public void cancel(TradeSession session, String reasonKey) {
        if (session == null || !session.active()) {
            return;
        }

        Player first = Bukkit.getPlayer(session.first());
        Player second = Bukkit.getPlayer(session.second());

        // Offers are copied before finishSession and clearOffers empty the slots; each online
        // player gets back their own offer, and any overflow is dropped at their feet.
        List<ItemStack> firstItems = session.items(session.first());

        List<ItemStack> secondItems = session.items(session.second());

        finishSession(session);
        session.clearOffers();

        if (first != null) {
            giveOrDrop(first, firstItems);
        }

        if (second != null) {
            giveOrDrop(second, secondItems);
        }

        // The reason key is turned into plain text and placed into the shared cancelled message.
        String plainReason = messages.plain(reasonKey);

        if (first != null) {
            messages.send(
                first,
                "cancelled",
                Map.of("reason", plainReason)
            );

            play(first, "cancel");
        }

        if (second != null) {
            messages.send(
                second,
                "cancelled",
                Map.of("reason", plainReason)
            );

            play(second, "cancel");
        }
    }

    private void finishSession(TradeSession session) {
        // active is cleared first, so toggleConfirm, offerChanged, cancel and the countdown all
        // see the session as over; internalClose marks the closeInventory calls below as made by
        // the manager.
        session.active(false);
        session.internalClose(true);

        if (session.countdown() != null) {
            session.countdown().cancel();
        }

        sessions.remove(session.first());

        sessions.remove(session.second());

        Player first = Bukkit.getPlayer(session.first());

        Player second = Bukkit.getPlayer(session.second());

        if (first != null) {
            first.closeInventory();
        }

        if (second != null) {
            second.closeInventory();
        }
    }

    public void shutdown() {
        // Copied into a set because each session appears under two keys and cancel removes map
        // entries during the loop.
        Set<TradeSession> open = new HashSet<>(sessions.values());

        for (TradeSession session : open) {
            cancel(session, "cancelled-manually");
        }

        requests.clear();
    }

    /**
     * Different worlds always count as too far, and a maximum of zero or less turns the limit off.
     * Squared distances avoid a square root: with the default 15, a squared distance above 225,
     * that is more than 15 blocks, is too far.
     */
    public boolean tooFar(Player first, Player second) {
        if (!first.getWorld().equals(second.getWorld())) {
            return true;
        }

        double maximum = plugin.getConfig().getDouble("maximum-distance", 15.0);

        return maximum > 0.0
            && first.getLocation()
                .distanceSquared(second.getLocation()) > maximum * maximum;
    }

    public boolean cancelIfDamaged() {
        return plugin.getConfig().getBoolean("cancel-if-damaged", true);
    }

    private String distanceText() {
        return Double.toString(
            plugin.getConfig().getDouble("maximum-distance", 15.0)
        );
    }

    /**
     * Returns whole seconds left, rounded up: an 8 s cooldown with 7200 ms elapsed gives (8000 -
     * 7200 + 999) / 1000 = 1. A player with no entry counts from epoch 0, so elapsed is huge and
     * the result is 0.
     */
    private long cooldownRemaining(Player player) {
        if (player.hasPermission("securetrade.bypass.cooldown")) {
            return 0L;
        }

        long cooldown = plugin.getConfig().getLong("request-cooldown-seconds", 8L) * 1000L;
        long elapsed = System.currentTimeMillis()
            - cooldowns.getOrDefault(player.getUniqueId(), 0L);

        return elapsed >= cooldown ? 0L : (cooldown - elapsed + 999L) / 1000L;
    }

    /**
     * Fills every slot with a gray pane named with a single space, then empties the two offer
     * areas and draws the controls over the bottom row.
     */
    public void decorate(TradeSession session) {
        Inventory inventory = session.inventory();

        ItemStack border = item(
            Material.GRAY_STAINED_GLASS_PANE,
            Component.text(" ")
        );

        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, border);
        }

        for (int slot : TradeSession.LEFT_SLOTS) {
            inventory.setItem(slot, null);
        }

        for (int slot : TradeSession.RIGHT_SLOTS) {
            inventory.setItem(slot, null);
        }

        updateControls(session);
    }

    /**
     * Bottom-row controls: money at 46 and 52, confirm states at 47 and 51, and the cancel barrier
     * at 49. The first player's controls are on the left, matching LEFT_SLOTS.
     */
    public void updateControls(TradeSession session) {
        session.inventory().setItem(
            47,
            confirmItem(
                session.confirmed(session.first()),
                "Player 1"
            )
        );

        session.inventory().setItem(
            51,
            confirmItem(
                session.confirmed(session.second()),
                "Player 2"
            )
        );

        session.inventory().setItem(
            49,
            item(
                Material.BARRIER,
                Component.text("Cancel Trade")
            )
        );

        session.inventory().setItem(
            46,
            moneyItem(session.money(session.first()))
        );

        session.inventory().setItem(
            52,
            moneyItem(session.money(session.second()))
        );
    }

    private ItemStack confirmItem(boolean confirmed, String side) {
        return item(
            confirmed
                ? Material.LIME_CONCRETE
                : Material.RED_CONCRETE,
            Component.text(
                side + (confirmed ? " Confirmed" : " Click to Confirm")
            )
        );
    }

    private ItemStack moneyItem(double amount) {
        String value = economy.isAvailable()
            ? economy.format(amount)
            : "Vault unavailable";

        return item(
            Material.GOLD_INGOT,
            Component.text("Money: " + value)
        );
    }

    /**
     * Hides attribute lines, so control items show only their name.
     */
    private ItemStack item(Material material, Component name) {
        ItemStack item = new ItemStack(material);

        ItemMeta meta = item.getItemMeta();

        meta.displayName(name);

        meta.addItemFlags(
            ItemFlag.HIDE_ATTRIBUTES
        );

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Sound names come from config under sounds.<key>; a missing, blank or unknown name plays
     * nothing, because Sound.valueOf throws IllegalArgumentException for unknown names.
     */
    private void play(Player player, String key) {
        String configured = plugin.getConfig().getString("sounds." + key);

        if (configured == null || configured.isBlank()) {
            return;
        }

        try {
            player.playSound(
                player.getLocation(),
                Sound.valueOf(configured),
                0.8F,
                1.0F
            );
        } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Simulates the incoming stacks against cloned storage slots, leaving the real inventory
     * untouched. Each item first tops up similar partial stacks, then fills empty slots up to its
     * max stack size, and any remainder means it does not fit. For example, 100 stone with one
     * stack of 40 and a max of 64: 24 join that stack, then 64 and 12 take two empty slots.
     */
    private boolean canFit(Player player, List<ItemStack> incoming) {
        ItemStack[] contents = player.getInventory().getStorageContents();

        ItemStack[] simulation = new ItemStack[contents.length];

        for (int i = 0; i < contents.length; i++) {
            simulation[i] = contents[i] == null
                ? null
                : contents[i].clone();
        }

        for (ItemStack item : incoming) {
            int remaining = item.getAmount();

            for (ItemStack current : simulation) {
                if (current == null || !current.isSimilar(item)) {
                    continue;
                }

                if (current.getAmount() >= current.getMaxStackSize()) {
                    continue;
                }

                int moved = Math.min(
                    remaining,
                    current.getMaxStackSize() - current.getAmount()
                );

                current.setAmount(current.getAmount() + moved);

                remaining -= moved;
            }

            // Null or air counts as empty; stacks placed for earlier incoming items stay in the
            // simulation, so later items cannot use the same space.
            for (int i = 0; i < simulation.length && remaining > 0; i++) {
                if (simulation[i] != null && !simulation[i].getType().isAir()) {
                    continue;
                }

                ItemStack placed = item.clone();

                placed.setAmount(
                    Math.min(
                        remaining,
                        placed.getMaxStackSize()
                    )
                );

                simulation[i] = placed;

                remaining -= placed.getAmount();
            }

            if (remaining > 0) {
                return false;
            }
        }

        return true;
    }

    private void give(Player player, List<ItemStack> items) {
        for (ItemStack item : items) {
            player.getInventory().addItem(item);
        }
    }

    /**
     * Whatever addItem cannot place is dropped naturally at the player's location.
     */
    private void giveOrDrop(Player player, List<ItemStack> items) {
        for (ItemStack item : items) {
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);

            for (ItemStack dropped : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), dropped);
            }
        }
    }
}
