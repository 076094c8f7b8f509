package org.bukkit.command;

/** Stand-in of Bukkit's CommandSender: a player or the console. */
public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(String message);
}
