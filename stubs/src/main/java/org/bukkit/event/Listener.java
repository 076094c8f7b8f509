package org.bukkit.event;

/** Stand-in of Bukkit's Listener: a class with EventHandler methods. */
public interface Listener {
}
