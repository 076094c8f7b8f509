package org.bukkit;

/** Stand-in of Bukkit's Sound: the sounds that the plug-in plays. */
public enum Sound {
    NOTE_PLING
}
