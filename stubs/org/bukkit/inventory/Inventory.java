// Stands in for Paper's Inventory: a row of slots with a holder and, for a window, its title.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public final class Inventory {

    private final InventoryHolder holder;

    private final ItemStack[] slots;

    public final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        // The stack itself is stored, so later changes to it show in the slot, while Paper stores
        // a copy.
        slots[slot] = item;
    }

    public ItemStack[] getStorageContents() {
        return slots.clone();
    }

    // Tops up similar stacks first, then fills empty slots; what does not fit comes back.
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();

        for (int i = 0; i < items.length; i++) {
            // A null item throws NullPointerException here, while Paper rejects it with
            // IllegalArgumentException.
            int left = items[i].getAmount();

            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && left > 0; slot++) {
                    if (pass == 0 ? !items[i].isSimilar(slots[slot]) : slots[slot] != null) {
                        continue;
                    }

                    if (slots[slot] == null) {
                        slots[slot] = items[i].clone();
                        slots[slot].setAmount(0);
                    }

                    int moved = Math.min(left, slots[slot].getMaxStackSize() - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    left -= moved;
                }
            }

            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }

        return leftovers;
    }
}
