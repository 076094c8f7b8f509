package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in of Bukkit's Player: a name, permissions, an inventory, flying, and what it is sent. */
public class Player extends HumanEntity implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private final Collection<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean flying;

    public Player(String name, Location location, Collection<String> permissions) {
        super(location);
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the permissions listed at join count here; Bukkit also grants permissions by their
        // defaults, such as to operators.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    /**
     * This stub only prints the call, and no sound plays.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[sound to " + name + "] " + sound + " at " + location);
    }
}
