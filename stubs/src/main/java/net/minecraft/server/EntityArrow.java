package net.minecraft.server;

/** Stand-in of the server internals' EntityArrow: a arrow's handle. */
public class EntityArrow extends Entity {
    public EntityArrow(org.bukkit.entity.Entity bukkit) {
        super(bukkit);
    }
}
