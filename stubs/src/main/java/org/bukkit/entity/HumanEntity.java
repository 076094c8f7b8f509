package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in of Bukkit's HumanEntity: what a player is, for the internals' EntityHuman. */
public class HumanEntity extends LivingEntity {
    public HumanEntity(Location location) {
        super(location, EntityType.PLAYER);
    }
}
