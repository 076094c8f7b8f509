package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in of Bukkit's Arrow: it stays where it lands. */
public class Arrow extends Projectile {
    public Arrow(Location location) {
        super(location, EntityType.ARROW);
    }
}
