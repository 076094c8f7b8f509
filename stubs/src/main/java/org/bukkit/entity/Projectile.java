package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in of Bukkit's Projectile (1.6/1.7: the shooter is a LivingEntity); the world moves it each tick. */
public class Projectile extends Entity {
    private LivingEntity shooter;

    public Projectile(Location location, EntityType type) {
        super(location, type);
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public void setShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }
}
