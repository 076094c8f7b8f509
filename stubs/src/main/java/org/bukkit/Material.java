package org.bukkit;

/** Stand-in of Bukkit's Material: the item types that the plug-in hands out. */
public enum Material {
    POTION
}
