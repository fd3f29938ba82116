// Stands in for Paper's ItemStack: a material, an amount and its meta.
package org.bukkit.inventory;

import java.util.Objects;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack {

    private final Material type;

    private int amount;

    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * This returns the live meta, while Paper returns a copy.
     */
    public ItemMeta getItemMeta() {
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    /**
     * It compares type and display name only, while Paper compares all meta.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta.displayName(), other.meta.displayName());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        // The copy shares the meta, while Paper's clone copies it.
        copy.meta = meta;
        return copy;
    }

    @Override
    public String toString() {
        return meta.displayName() == null
            ? type + " x" + amount
            : type + " '" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "'";
    }
}
