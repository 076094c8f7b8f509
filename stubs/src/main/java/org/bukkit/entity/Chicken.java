package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in of Bukkit's Chicken. */
public class Chicken extends LivingEntity {
    /**
     * Built with new here, whereas in Bukkit Chicken is an interface.
     */
    public Chicken(Location location) {
        super(location, EntityType.CHICKEN);
    }
}
