package org.bukkit.potion;

/** Stand-in of Bukkit's PotionEffectType: the 1.7 effects, numbered from 1 in this order. */
public enum PotionEffectType {
    SPEED, SLOW, FAST_DIGGING, SLOW_DIGGING, INCREASE_DAMAGE, HEAL, HARM, JUMP, CONFUSION, REGENERATION,
    DAMAGE_RESISTANCE, FIRE_RESISTANCE, WATER_BREATHING, INVISIBILITY, BLINDNESS, NIGHT_VISION, HUNGER,
    WEAKNESS, POISON, WITHER, HEALTH_BOOST, ABSORPTION, SATURATION;

    /** The type of that id, or null where no type has it (as 0). */
    public static PotionEffectType getById(int id) {
        return id < 1 || id > values().length ? null : values()[id - 1];
    }

    public boolean isInstant() {
        return this == HEAL || this == HARM || this == SATURATION;
    }
}
