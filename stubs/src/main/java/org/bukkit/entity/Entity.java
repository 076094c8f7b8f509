package org.bukkit.entity;

import net.minecraft.server.EntityArrow;
import net.minecraft.server.EntityFireball;
import net.minecraft.server.EntityHuman;
import net.minecraft.server.EntityLiving;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** Stand-in of Bukkit's Entity (with CraftBukkit's getHandle): an entity that joins its world when made. */
public class Entity {
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;
    private boolean dead;
    private net.minecraft.server.Entity handle;

    /**
     * Construction adds the entity to its world; in Bukkit, Entity is an interface and entities
     * come from a World's spawn methods.
     */
    public Entity(Location location, EntityType type) {
        this.location = location.clone();
        this.type = type;
        getWorld().entities.add(this);
    }

    public EntityType getType() {
        return type;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * This stub always moves the entity and returns true, whereas Bukkit's teleport may return
     * false.
     */
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        getWorld().entities.remove(this);
    }

    /** The server internals' object for this entity, of the class that CraftBukkit would hand out. */
    public net.minecraft.server.Entity getHandle() {
        if (handle == null) {
            handle = this instanceof HumanEntity ? new EntityHuman(this)
                    : this instanceof Arrow ? new EntityArrow(this)
                    : this instanceof Fireball ? new EntityFireball(this)
                    : this instanceof LivingEntity ? new EntityLiving(this)
                    : new net.minecraft.server.Entity(this);
        }
        return handle;
    }
}
