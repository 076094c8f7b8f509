package org.bukkit.event.entity;

import java.util.Collection;
import java.util.Map;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;

/** Stand-in of Bukkit's PotionSplashEvent: a splash potion has landed among these entities, each with its intensity. */
public class PotionSplashEvent {
    private final ThrownPotion potion;
    private final Map<LivingEntity, Double> intensities;

    public PotionSplashEvent(ThrownPotion potion, Map<LivingEntity, Double> intensities) {
        this.potion = potion;
        this.intensities = intensities;
    }

    public ThrownPotion getPotion() {
        return potion;
    }

    public Collection<LivingEntity> getAffectedEntities() {
        return intensities.keySet();
    }

    public double getIntensity(LivingEntity entity) {
        return intensities.getOrDefault(entity, 0.0);
    }
}
