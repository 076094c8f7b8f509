package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.Vector;

/** Stand-in of Bukkit's World: its entities, spawning, and the flight of projectiles down to the ground at y = 0. */
public class World {
    public final List<Entity> entities = new ArrayList<>();
    private final Server server;
    private final net.minecraft.server.World handle = new net.minecraft.server.World(this);
    private final Random random = new Random();

    public World(Server server) {
        this.server = server;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            return type.getConstructor(Location.class).newInstance(location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An arrow along the direction, turned aside by a random amount that grows with the spread. */
    public Arrow spawnArrow(Location location, Vector direction, float speed, float spread) {
        Arrow arrow = new Arrow(location);
        Vector aside = new Vector(random.nextGaussian(), random.nextGaussian(), random.nextGaussian());
        arrow.setVelocity(direction.clone().normalize().add(aside.multiply(0.0075 * spread)).multiply(speed));
        return arrow;
    }

    public void strikeLightningEffect(Location location) {
        System.out.println("lightning at " + location);
    }

    public net.minecraft.server.World getHandle() {
        return handle;
    }

    /** Moves each projectile above the ground by its velocity, with gravity; one that reaches the ground lands. */
    public void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!(entity instanceof Projectile) || entity.isDead() || entity.getLocation().getY() <= 0) {
                continue;
            }
            Location location = entity.getLocation().add(entity.getVelocity());
            entity.setVelocity(entity.getVelocity().add(new Vector(0, -0.05, 0)));
            if (location.getY() > 0) {
                entity.teleport(location);
            } else {
                entity.teleport(location.add(0, -location.getY(), 0));
                land((Projectile) entity);
            }
        }
    }

    private void land(Projectile projectile) {
        if (projectile instanceof ThrownPotion) {
            Map<LivingEntity, Double> intensities = new LinkedHashMap<>();
            for (Entity entity : entities) {
                double distance = entity.getLocation().distance(projectile.getLocation());
                if (entity instanceof LivingEntity && distance < 4) {
                    intensities.put((LivingEntity) entity, 1 - distance / 4);
                }
            }
            // Bukkit's PotionSplashEvent can be cancelled; this one cannot, and the potion is
            // removed whatever the listeners do.
            server.getPluginManager().callEvent(new PotionSplashEvent((ThrownPotion) projectile, intensities));
            projectile.remove();
        } else {
            projectile.setVelocity(new Vector(0, 0, 0));
            server.getPluginManager().callEvent(new ProjectileHitEvent(projectile));
        }
    }
}
