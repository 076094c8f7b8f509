package net.minecraft.server;

/** Stand-in of the server internals' EntityFireball: a fireball's handle. */
public class EntityFireball extends Entity {
    public EntityFireball(org.bukkit.entity.Entity bukkit) {
        super(bukkit);
    }
}
