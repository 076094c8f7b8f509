package org.bukkit.potion;

/** Stand-in of Bukkit's PotionEffect: a type, a duration in ticks and an amplifier. */
public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return type + " " + duration + " " + amplifier;
    }
}
