package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Stand-in of Bukkit's LivingEntity: health and potion effects. */
public class LivingEntity extends Entity {
    private final List<PotionEffect> effects = new ArrayList<>();
    private double health = 20;

    public LivingEntity(Location location, EntityType type) {
        super(location, type);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // Accepts any value; Bukkit throws for health outside 0 to the maximum.
        this.health = health;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /** A copy, as Bukkit gives: callers may remove effects while they go through it. */
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects);
    }

    /** Replaces any effect of its type, as with force (the plug-in's only call). */
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        removePotionEffect(effect.getType());
        return effects.add(effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.removeIf(effect -> effect.getType() == type);
    }
}
