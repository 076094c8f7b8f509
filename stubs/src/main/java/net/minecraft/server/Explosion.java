package net.minecraft.server;

/** Stand-in of the server internals' Explosion: whether a plug-in cancelled it. */
public class Explosion {
    public boolean wasCanceled = false;

    public Explosion(World world, Entity source, double x, double y, double z, float size) {
    }
}
