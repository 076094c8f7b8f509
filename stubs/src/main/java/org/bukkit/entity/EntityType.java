package org.bukkit.entity;

/** Stand-in of Bukkit's EntityType: the kinds of entity that this stand-in server has. */
public enum EntityType {
    PLAYER, CHICKEN, ARROW, SPLASH_POTION, FIREBALL
}
