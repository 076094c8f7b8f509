/*
 * Deals damage to a Bukkit entity through the server's internal entity object, reached by calling
 * its getHandle method reflectively. Each method finds the internal DamageSource class, and any
 * other internal class it needs, in the same package as the handle's class, gets a damage source
 * from it, and invokes damageEntity(source, amount) on the handle, returning the boolean that call
 * gives back. Enum constants name static fields of DamageSource for plain damage, while the static
 * methods build sources from attackers or projectiles through DamageSource factory methods. Every
 * method catches any exception, prints its stack trace and returns false.
 */
package me.melrora.bluepotion;

import java.lang.reflect.Constructor;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;

/**
 * Each constant carries the exact name of a static field on the internal DamageSource class; a
 * name that field lookup cannot find makes damage() return false.
 */
public enum NMSDamage {
    IN_FIRE("FIRE"),
    ON_FIRE("BURN"),
    LAVA("LAVA"),
    SUFFOCATION("STUCK"),
    DROWN("DROWN"),
    STARVE("STARVE"),
    CACTUS("CACTUS"),
    FALL("FALL"),
    VOID("OUT_OF_WORLD"),
    GENERIC("GENERIC"),
    MAGIC("MAGIC"),
    ANVIL("ANVIL"),
    FALLING_BLOCK("FALLING_BLOCK");

    /**
     * Field name read from DamageSource by damage(); it is not shown to players.
     */
    private final String type;

    NMSDamage(String name) {
        this.type = name;
    }

    public String getType() {
        return type;
    }

    /**
     * Uses this constant's field as the damage source, so IN_FIRE.damage(e, 4) reads
     * DamageSource.FIRE and passes it with 4 to e's damageEntity.
     */
    public boolean damage(Entity entity, float damage) {
        try {
            // Fails into the catch block if the entity's class has no public getHandle method.
            Object nmsEntity = entity.getClass().getMethod("getHandle").invoke(entity);
            // The package is taken from the handle's own class, so the lookup follows whatever
            // package the running server uses.
            Class<?> damageSource = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            // get(null) reads the static field; the float damage is boxed and unboxed by invoke to
            // match the float parameter.
            return (boolean) nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, damageSource.getField(getType()).get(null), damage);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the source with the static factory mobAttack, which takes the damager's internal
     * EntityLiving handle.
     */
    public static boolean mobDamage(Entity entity, LivingEntity damager, float damage) {
        try {
            Object nmsEntity =          entity.getClass().getMethod("getHandle").invoke(entity);
            Object nmsLivingEntity =    damager.getClass().getMethod("getHandle").invoke(damager);
            Class<?> damageSource =     Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            Class<?> entityLiving =     Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "EntityLiving");
            // Passing null as the target of invoke calls the factory as a static method.
            return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                    damageSource.getMethod("mobAttack", entityLiving).invoke(null, nmsLivingEntity), 
                    damage);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Same pattern as mobDamage, but the source comes from playerAttack with the damager's
     * internal EntityHuman handle.
     */
    public static boolean playerDamage(Entity entity, HumanEntity damager, float damage) {
        try {
            Object nmsEntity =          entity.getClass().getMethod("getHandle").invoke(entity);
            Object nmsHumanEntity =     damager.getClass().getMethod("getHandle").invoke(damager);
            Class<?> damageSource =     Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            Class<?> entityHuman =      Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "EntityHuman");
            return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                    damageSource.getMethod("playerAttack", entityHuman).invoke(null, nmsHumanEntity), 
                    damage);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Builds the source from the factory arrow(EntityArrow, Entity) with the arrow's handle and,
     * when given, the shooter's handle.
     */
    public static boolean arrowDamage(Entity entity, Arrow arrow, Entity source, float damage) {
        try {
            Object nmsEntity =      entity.getClass().getMethod("getHandle").invoke(entity);
            Object nmsArrow = arrow.getClass().getMethod("getHandle").invoke(arrow);
            Class<?> damageSource = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            Class<?> entityClass =  Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "Entity");
            Class<?> arrowClass = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "EntityArrow");
            // With no source, null is passed as the second factory argument instead of a handle;
            // getHandle is only called on a non-null source.
            if(source == null) {
            	return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("arrow", arrowClass, entityClass).invoke(null, nmsArrow, null), 
                        damage);
            }else {
	            Object nmsSource =      source.getClass().getMethod("getHandle").invoke(source);
	            return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
	                    damageSource.getMethod("arrow", arrowClass, entityClass).invoke(null, nmsArrow, nmsSource), 
	                    damage);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Works like arrowDamage, using the factory fireball(EntityFireball, Entity) and the
     * fireball's handle.
     */
    public static boolean fireballDamage(Entity entity, Fireball fireball, Entity source, float damage) {
        try {
            Object nmsEntity =      entity.getClass().getMethod("getHandle").invoke(entity);
            Object nmsFireball = fireball.getClass().getMethod("getHandle").invoke(fireball);
            Class<?> damageSource = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            Class<?> entityClass =  Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "Entity");
            Class<?> fireballClass = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "EntityFireball");
            if(source == null) {
                return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("fireball", fireballClass, entityClass).invoke(null, nmsFireball, null), 
                        damage);
            }else {
                Object nmsSource =      source.getClass().getMethod("getHandle").invoke(source);
                return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("fireball", fireballClass, entityClass).invoke(null, nmsFireball, nmsSource), 
                        damage);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Accepts any entity as the projectile; the factory projectile takes two internal Entity
     * arguments, the projectile first and the source second.
     */
    public static boolean projectileDamage(Entity entity, Entity projectile, Entity source, float damage) {
        try {
            Object nmsEntity =      entity.getClass().getMethod("getHandle").invoke(entity);
            Object nmsProjectile =    projectile.getClass().getMethod("getHandle").invoke(projectile);
            Class<?> damageSource = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            Class<?> entityClass =  Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "Entity");
            if(source == null) {
                return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("projectile", entityClass, entityClass).invoke(null, nmsProjectile, null), 
                        damage);
            }else {
                Object nmsSource =      source.getClass().getMethod("getHandle").invoke(source);
                return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("projectile", entityClass, entityClass).invoke(null, nmsProjectile, nmsSource), 
                        damage);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Called by the potion plugin with the thrown potion as projectile and its shooter as source;
     * the factory is the static method b taking two internal Entity arguments.
     */
    public static boolean magicDamage(Entity entity, Entity projectile, Entity source, float damage) {
        try {
            Object nmsEntity =      entity.getClass().getMethod("getHandle").invoke(entity);
            Object nmsProjectile =    projectile.getClass().getMethod("getHandle").invoke(projectile);
            Class<?> damageSource = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            Class<?> entityClass =  Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "Entity");
            // A null source is passed straight through as null to the factory.
            if(source == null) {
                return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("b", entityClass, entityClass).invoke(null, nmsProjectile, null), 
                        damage);
            }else {
                // A non-null source must have a getHandle method, or the call ends in the catch
                // block and returns false.
                Object nmsSource =      source.getClass().getMethod("getHandle").invoke(source);
                return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("b", entityClass, entityClass).invoke(null, nmsProjectile, nmsSource), 
                        damage);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Unlike the other methods, source is used without a null check, so a null source ends in the
     * catch block and returns false.
     */
    public static boolean thornDamage(Entity entity, Entity source, float damage) {
        try {
            Object nmsEntity =      entity.getClass().getMethod("getHandle").invoke(entity);
            Object nmsSource =      source.getClass().getMethod("getHandle").invoke(source);
            Class<?> damageSource = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            Class<?> entityClass =  Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "Entity");
            // The factory is the static method a, called with only the source's handle.
            return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                    damageSource.getMethod("a", entityClass).invoke(null, nmsSource), 
                    damage);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Needs an internal Explosion object, because the explosion factory on DamageSource takes one
     * instead of an entity.
     */
    public static boolean explosionDamage(Entity entity, Entity source, float damage) {
        try {
            Object nmsEntity =      entity.getClass().getMethod("getHandle").invoke(entity);
            Class<?> damageSource = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "DamageSource");
            Class<?> explosionClass = Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "Explosion");
            Class<?> entityClass =  Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "Entity");
            Class<?> worldClass =   Class.forName(nmsEntity.getClass().getPackage().getName() + "." + "World");
            // Looks up the constructor taking a world, an entity, three coordinates and a float;
            // each branch below passes 0.0F for that float.
            Constructor<?> explosionConstructor = explosionClass.getConstructor(worldClass, entityClass, double.class, double.class, double.class, float.class);
            // With no source, the explosion object is placed at the damaged entity's location and
            // given null as its entity.
            if(source == null) {
                Location loc = entity.getLocation();
                Object explosionObject = explosionConstructor
                        .newInstance(
                                entity.getWorld().getClass().getMethod("getHandle").invoke(entity.getWorld()),
                                null,
                                loc.getX(),
                                loc.getY(),
                                loc.getZ(),
                                0.0F);
                return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("explosion", explosionClass).invoke(null, explosionObject), 
                        damage);
            }else {
                // With a source, the explosion object is placed at the source's location and
                // carries the source's handle as its entity.
                Location loc = source.getLocation();
                Object explosionObject = explosionConstructor
                        .newInstance(
                                entity.getWorld().getClass().getMethod("getHandle").invoke(source.getWorld()),
                                source.getClass().getMethod("getHandle").invoke(source),
                                loc.getX(),
                                loc.getY(),
                                loc.getZ(),
                                0.0F);
                // The damage amount passed here does not depend on the explosion object's
                // coordinates or its 0.0F argument.
                return (boolean)nmsEntity.getClass().getMethod("damageEntity", damageSource, float.class).invoke(nmsEntity, 
                        damageSource.getMethod("explosion", explosionClass).invoke(null, explosionObject), 
                        damage);
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Any failure, such as a constructor missing on the running server, gives false.
            return false;
        }
    }
}
