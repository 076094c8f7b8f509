package net.minecraft.server;

import org.bukkit.entity.LivingEntity;

/** Stand-in of the server internals' Entity, behind a Bukkit entity's getHandle(). */
public class Entity {
    public final org.bukkit.entity.Entity bukkit;
    /** The cause of the last damage dealt to it. */
    public DamageSource lastDamageSource;

    public Entity(org.bukkit.entity.Entity bukkit) {
        this.bukkit = bukkit;
    }

    /** Lowers a living entity's health by the amount; false for one that has no health. */
    public boolean damageEntity(DamageSource source, float amount) {
        lastDamageSource = source;
        if (!(bukkit instanceof LivingEntity)) {
            return false;
        }
        LivingEntity living = (LivingEntity) bukkit;
        living.setHealth(Math.max(0, living.getHealth() - amount));
        return true;
    }
}
