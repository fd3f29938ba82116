/*
 * Holds the state of one trade between two players: which slots each side offers in, each side's
 * confirmation flag and money amount, whether the trade is still active, and its countdown task.
 * The first player uses LEFT_SLOTS, and any other UUID is treated as the second, so the per-player
 * getters and setters pick a side by comparing with first. The inventory must be set before items
 * or clearOffers is called, since both read it directly.
 */
package dev.qfx.securetrade.trade;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public final class TradeSession {

    /**
     * Sixteen slots forming a 4x4 block in columns 1 to 4 of rows 1 to 4 of the 54-slot grid;
     * RIGHT_SLOTS is the matching block in columns 5 to 8.
     */
    public static final int[] LEFT_SLOTS = {
        10, 11, 12, 13,
        19, 20, 21, 22,
        28, 29, 30, 31,
        37, 38, 39, 40
    };

    public static final int[] RIGHT_SLOTS = {
        14, 15, 16, 17,
        23, 24, 25, 26,
        32, 33, 34, 35,
        41, 42, 43, 44
    };

    private final UUID first;

    private final UUID second;

    private Inventory inventory;

    private boolean firstConfirmed;

    private boolean secondConfirmed;

    private double firstMoney;

    private double secondMoney;

    private boolean active = true;

    private boolean internalClose;

    private BukkitTask countdown;

    public TradeSession(Player first, Player second) {
        this.first = first.getUniqueId();
        this.second = second.getUniqueId();
    }

    public UUID first() {
        return first;
    }

    public UUID second() {
        return second;
    }

    public Inventory inventory() {
        return inventory;
    }

    public void inventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public boolean active() {
        return active;
    }

    public void active(boolean active) {
        this.active = active;
    }

    public boolean internalClose() {
        return internalClose;
    }

    public void internalClose(boolean internalClose) {
        this.internalClose = internalClose;
    }

    public BukkitTask countdown() {
        return countdown;
    }

    public void countdown(BukkitTask countdown) {
        this.countdown = countdown;
    }

    public boolean contains(UUID player) {
        return first.equals(player) || second.equals(player);
    }

    /**
     * A UUID that is not first yields first, even if it is not in this session.
     */
    public UUID other(UUID player) {
        return first.equals(player)
            ? second
            : first;
    }

    public boolean isFirst(UUID player) {
        return first.equals(player);
    }

    public int[] slots(UUID player) {
        return isFirst(player)
            ? LEFT_SLOTS
            : RIGHT_SLOTS;
    }

    public boolean ownsSlot(UUID player, int slot) {
        for (int value : slots(player)) {
            if (value == slot) {
                return true;
            }
        }

        return false;
    }

    public boolean confirmed(UUID player) {
        return isFirst(player)
            ? firstConfirmed
            : secondConfirmed;
    }

    public void confirmed(UUID player, boolean confirmed) {
        if (isFirst(player)) {
            firstConfirmed = confirmed;
        } else {
            secondConfirmed = confirmed;
        }
    }

    public boolean bothConfirmed() {
        return firstConfirmed && secondConfirmed;
    }

    /**
     * Also cancels and drops the countdown task, so any change to the offers stops a pending
     * completion.
     */
    public void resetConfirmations() {
        firstConfirmed = false;
        secondConfirmed = false;

        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    public double money(UUID player) {
        return isFirst(player)
            ? firstMoney
            : secondMoney;
    }

    public void money(UUID player, double amount) {
        if (isFirst(player)) {
            firstMoney = amount;
        } else {
            secondMoney = amount;
        }
    }

    /**
     * Clones each non-empty item in the player's offer slots, so the returned list stays usable
     * after clearOffers empties those slots.
     */
    public List<ItemStack> items(UUID player) {
        List<ItemStack> items = new ArrayList<>();

        for (int slot : slots(player)) {
            ItemStack item = inventory.getItem(slot);

            if (item == null || item.getType().isAir()) {
                continue;
            }

            items.add(item.clone());
        }

        return items;
    }

    /**
     * Empties both offer areas; the manager reads items first, so the items are handed out from
     * copies and do not also remain in the shared inventory.
     */
    public void clearOffers() {
        for (int slot : LEFT_SLOTS) {
            inventory.setItem(slot, null);
        }

        for (int slot : RIGHT_SLOTS) {
            inventory.setItem(slot, null);
        }
    }
}
