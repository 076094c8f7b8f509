package net.minecraft.server;

/** Stand-in of the server internals' EntityHuman: a player's handle. */
public class EntityHuman extends EntityLiving {
    public EntityHuman(org.bukkit.entity.Entity bukkit) {
        super(bukkit);
    }
}
