package net.minecraft.server;

import java.util.ArrayList;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

/** Stand-in of the server internals' World, behind a Bukkit world's getHandle(). */
public class World {
    public final org.bukkit.World bukkit;

    public World(org.bukkit.World bukkit) {
        this.bukkit = bukkit;
    }

    /** Damages each living entity within twice the power, by up to four times the power, less with distance. */
    public Explosion createExplosion(Entity source, double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
        // setFire and breakBlocks are ignored here; the server's own explosion honours both.
        Explosion explosion = new Explosion(this, source, x, y, z, power);
        System.out.printf("explosion of power %.1f at %.2f %.2f %.2f%n", power, x, y, z);
        Location center = new Location(bukkit, x, y, z);
        for (org.bukkit.entity.Entity entity : new ArrayList<>(bukkit.entities)) {
            double impact = 1 - entity.getLocation().distance(center) / (2 * power);
            if (entity instanceof LivingEntity && impact > 0) {
                entity.getHandle().damageEntity(DamageSource.explosion(explosion), (float) (4 * power * impact));
            }
        }
        return explosion;
    }
}
