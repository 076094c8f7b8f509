package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** Stand-in of Bukkit's ThrownPotion: a splash potion in flight, carrying its item. */
public class ThrownPotion extends Projectile {
    private ItemStack item;

    public ThrownPotion(Location location) {
        super(location, EntityType.SPLASH_POTION);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
