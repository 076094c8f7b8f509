package org.bukkit.inventory;

import org.bukkit.Material;

/** Stand-in of Bukkit's ItemStack: a material, an amount and a damage value. */
public class ItemStack {
    private final Material type;
    private final int amount;
    private final short damage;

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
    }

    public Material getType() {
        return type;
    }

    public short getDurability() {
        return damage;
    }

    @Override
    public String toString() {
        return type + " " + damage + " x" + amount;
    }
}
