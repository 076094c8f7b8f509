package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of Bukkit's Command (as its PluginCommand): a plug-in's command from plugin.yml, run as Bukkit runs it. */
public class Command {
    private final JavaPlugin owner;
    private String permission, usage, permissionMessage;

    public Command(JavaPlugin owner, String usage) {
        this.owner = owner;
        this.usage = usage;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
    }

    /** Without the permission the sender gets the permission message; when the plug-in returns false, the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(permissionMessage);
        } else if (!owner.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage);
        }
        return true;
    }
}
