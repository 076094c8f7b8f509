package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in of Bukkit's Fireball. */
public class Fireball extends Projectile {
    /**
     * This stub has no direction or yield, unlike Bukkit's Fireball.
     */
    public Fireball(Location location) {
        super(location, EntityType.FIREBALL);
    }
}
