package net.minecraft.server;

/** Stand-in of the server internals' EntityLiving: a living entity's handle. */
public class EntityLiving extends Entity {
    public EntityLiving(org.bukkit.entity.Entity bukkit) {
        super(bukkit);
    }
}
