/*
 * Adds splash potions whose durability value picks a custom effect, plus a /bpot command that
 * gives a player a potion with a chosen durability. When any potion splashes, onPotionSplash
 * either runs a whole-splash effect (a second potion, an arrow storm, a chicken, an explosion) or
 * hands each affected entity to potion(), which picks a per-entity effect by the same durability.
 * Arrow-storm arrows sit in a shared list: the splash handler adds them, the hit handler removes
 * and deletes them, and a per-tick task prunes any that died in some other way. Effects go through
 * safeAddPotion and safeRemovePotion, and damage and explosions go through reflective calls into
 * the server's internal classes.
 */
package me.melrora.bluepotion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * A Simplistic plugin that creates random potion effects.
 */
public class BluePotion extends JavaPlugin implements Listener {

    /**
     * Shared source for every random choice: potion durability, effect type, duration, amplifier
     * and facing.
     */
    Random rand = new Random();
    /*
     * Arrows spawned by the arrow storm potion; they are removed once they hit something.
     */
    private List<Arrow> debonair = new ArrayList<>();

    @Override
    public void onEnable() {
        try {
            // Metrics failing with IOException only prints the trace; the rest of enabling still
            // runs.
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The listener must be registered here, or onPotionSplash and onProjectileHit never fire.
        getServer().getPluginManager().registerEvents(this, this);
        Command command = getCommand("bpot");
        command.setPermission("bpot.give");
        // Bukkit shows this usage text whenever onCommand returns false.
        command.setUsage(ChatColor.RED + "/bpot <damage>");
        command.setPermissionMessage(ChatColor.RED + "You don't have permission to use this command");
        // Runs every tick from the first tick (delay 0, period 1) and drops arrows that died
        // without a hit event, so the list does not keep them.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new BukkitRunnable() {
            public void run() {
                // Dead arrows are collected first and removed in a second loop, because removing
                // from the ArrayList inside its own for-each would throw
                // ConcurrentModificationException.
                List<Arrow> despawn = new ArrayList<>();
                for(Arrow arrow : debonair) {
                    if(arrow.isDead())
                        despawn.add(arrow);
                }
                for(Arrow arrow : despawn) {
                    debonair.remove(arrow);
                }
            }
        }, 0, 1);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(sender instanceof Player) {
            // Only exactly one argument is accepted; zero or two arguments fall to the usage
            // message.
            if(args.length == 1) {
                try {
                    // Values outside the short range, such as "40000", throw NumberFormatException
                    // just like non-numbers, so both get the error message.
                    short damage = Short.parseShort(args[0]);
                    ((Player)sender).getInventory().addItem(new ItemStack(Material.POTION, 1, damage));
                } catch(NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "Invallid potion damage");
                }
                return true;
            } else {
                return false;
            }
        } else {
            sender.sendMessage(ChatColor.RED + "Only players can use this command");
            return true;
        }
    }

    @EventHandler
    public void onPotionSplash(PotionSplashEvent evt) {
    	// Only the four splash-wide cases are handled here; every other durability goes to default
    	// and is applied to each affected entity by potion().
    	switch(evt.getPotion().getItem().getDurability()) {
    	case 16413: //Flying potion
    		// The new potion starts one block above the splash, keeps the same shooter and gets a
    		// random durability from getRandomDamage, so when it lands this handler runs again for
    		// it.
    		ThrownPotion potion2 = evt.getPotion().getWorld().spawn(evt.getPotion().getLocation().add(0, 1, 0), ThrownPotion.class);
    		potion2.setShooter(evt.getPotion().getShooter());
    		potion2.setItem(new ItemStack(Material.POTION, 1, getRandomDamage()));
    		potion2.setVelocity(new Vector(0, .1, 0));
    	// The flying case has no break, so it continues here and also applies to the affected
    	// entities; potion() has no case for its durability, so nothing more happens to them.
    	default: //Apply the potion to the affected entities
    		for(LivingEntity entity: evt.getAffectedEntities()) {
            	potion(entity, evt.getPotion());
            }
    		break;
    	case 16415: //Arrow storm
    		// Schedules 50 tasks with delays 0 to 49 ticks, so one arrow is fired per tick for
    		// about two and a half seconds.
    		for(int tick = 0; tick < 50; tick++) {
    			new BukkitRunnable() {
    				@Override
					public void run() {
	    				// Each arrow starts one velocity step behind the potion (its velocity
	    				// times -1) and flies straight up at speed 0.8 with spread 10.
	    				Arrow arrow = evt.getPotion().getWorld().spawnArrow(evt.getPotion().getLocation().add(evt.getPotion().getVelocity().multiply(-1)), new Vector(0, 1, 0), .8f, 10);
	    				debonair.add(arrow);
	    				arrow.setShooter(evt.getPotion().getShooter());
					}
				}.runTaskLater(this, tick);
    		}
    		break;
    	case 16423: //Spawn chicken
    		evt.getPotion().getWorld().spawn(evt.getPotion().getLocation(), Chicken.class);
    		break;
    	case 16443: //Create explosion
    		// Explosion of power 2 that neither sets fire nor breaks blocks; its cancel result is
    		// not used.
    		worldCreateExplosion(evt.getPotion().getShooter(), evt.getPotion().getLocation(), 2, false, false);
    		break;
    	}
    }

    /**
     * Applies the per-entity effect chosen by the thrown potion's durability; durabilities with no
     * case leave the entity unchanged.
     */
    private void potion(LivingEntity entity, ThrownPotion potion) {
        switch(potion.getItem().getDurability()) {
        case 16384:
        	// Puts out any fire on the entity.
        	entity.setFireTicks(0);
        	break;
        case 16391: //Cure
            // Only effects that safeRemovePotion allows are removed.
            for(PotionEffect effect : entity.getActivePotionEffects()) {
                safeRemovePotion(entity, effect.getType());
            }
            break;
        case 16395: //Path
            // Pushes the entity straight away from the splash at speed 1.2; an entity 3 blocks
            // east of the potion gets velocity (1.2, 0, 0).
            entity.setVelocity(entity.getLocation().toVector().subtract(potion.getLocation().toVector()).normalize().multiply(1.2));
            break;
        case 16397: //Random Potions
            PotionEffectType type = getRandomType();
            // Instant types get a 1-tick duration, others 100 to 199 ticks; the amplifier is 0, 1
            // or 2.
            safeAddPotion(entity, new PotionEffect(type, type.isInstant() ? 1 : rand.nextInt(100) + 100, rand.nextInt(3)));
            break;
        case 16399: //Lift 
            if(entity.getType().equals(EntityType.PLAYER)) {
                ((Player)entity).setFlying(false);
            }
            entity.setVelocity(new Vector(0, 1, 0));
            break;
        case 16400: //Teleport
            Location loc = entity.getLocation();
            // Only the facing changes: pitch falls in [-90, 90) and yaw in (-360, 0], while the
            // position stays the same.
            loc.setPitch(rand.nextFloat() * 180 - 90);
            loc.setYaw(-rand.nextFloat() * 360);
            entity.teleport(loc);
            break;
        case 16407: //Bad Mind
            safeAddPotion(entity, new PotionEffect(PotionEffectType.BLINDNESS, 300, 0));
            safeAddPotion(entity, new PotionEffect(PotionEffectType.CONFUSION, 300, 0));
            break;
        case 16411: //Willy wonko
            // Moves the entity to where the potion burst while keeping the entity's own pitch and
            // yaw.
            loc = potion.getLocation();
            loc.setPitch(entity.getLocation().getPitch());
            loc.setYaw(entity.getLocation().getYaw());
            entity.teleport(loc);
            break;
        case 16416: //Set on Fire
            entity.setFireTicks(200);
            break;
        case 16427: //Smite
            // Visual lightning only; the damage comes from magicDamage with the potion as
            // projectile and its shooter as source, then 100 fire ticks.
            entity.getWorld().strikeLightningEffect(entity.getLocation());
            NMSDamage.magicDamage(entity, potion, potion.getShooter(), 2);
            entity.setFireTicks(100);
            break;
        case 16429: //Strong
            safeAddPotion(entity, new PotionEffect(PotionEffectType.ABSORPTION, 150, 0));
            safeAddPotion(entity, new PotionEffect(PotionEffectType.HEALTH_BOOST, 300, 0));
            break;
        case 16431: //Night
            safeAddPotion(entity, new PotionEffect(PotionEffectType.NIGHT_VISION, 300, 0));
            break;
        case 16432: //Hurt
        	NMSDamage.magicDamage(entity, potion, potion.getShooter(), 5);
            break;
        case 16439: //Slow
            if(entity.getType().equals(EntityType.PLAYER)) {
                ((Player)entity).playSound(entity.getEyeLocation(), Sound.NOTE_PLING, 100, 2);
            }
            safeAddPotion(entity, new PotionEffect(PotionEffectType.SLOW, 300, 2));
            break;
        case 16445: //Rabbit
            safeAddPotion(entity, new PotionEffect(PotionEffectType.SPEED, 300, 0));
            safeAddPotion(entity, new PotionEffect(PotionEffectType.WATER_BREATHING, 300, 0));
            safeAddPotion(entity, new PotionEffect(PotionEffectType.HUNGER, 300, 0));
            break;
        case 16447:
            switch(rand.nextInt(3)) {
            case 0:
                safeAddPotion(entity, new PotionEffect(PotionEffectType.CONFUSION, 300, 0));
            case 1:
                safeAddPotion(entity, new PotionEffect(PotionEffectType.POISON, 300, 0));
            case 2:
                safeAddPotion(entity, new PotionEffect(PotionEffectType.WEAKNESS, 300, 0));
            }
            break;
        }
    }
    
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent evt) {
    	// Only arrows from the arrow storm are tracked; any other projectile hit is ignored.
    	if(debonair.contains(evt.getEntity())) {
    		debonair.remove(evt.getEntity());
    		evt.getEntity().remove();
    	}
    }
    
    
    private short getRandomDamage() {
    	// Holds exactly the 20 durabilities handled by onPotionSplash or potion(), each picked
    	// with equal chance.
    	short[] damages = new short[] {
    			16384,
    			16391,
    			16395,
    			16397,
    			16399,
    			16400,
    			16407,
    			16411,
    			16413,
    			16415,
    			16416,
    			16423,
    			16427,
    			16429,
    			16431,
    			16432,
    			16439,
    			16443,
    			16445,
    			16447
    	};
    	return damages[rand.nextInt(damages.length)];
    }
    
    private PotionEffectType getRandomType() {
        // Picks a random id below the number of registered types and retries recursively until
        // getById returns a type instead of null.
        PotionEffectType type = PotionEffectType.getById(rand.nextInt(PotionEffectType.values().length));
        return type == null ? getRandomType() : type;
    }

    /*
     * Applies a potion effect unless the entity already has an effect of the same type
     * with a duration of 32767 ticks or more.
     */
    private void safeAddPotion(LivingEntity entity, PotionEffect effect) {
        for(PotionEffect oldEffect : entity.getActivePotionEffects()) {
            if(oldEffect.getType().equals(effect.getType()) && oldEffect.getDuration() >= 32767) {
                return;
            }
        }
        // The true flag forces the new effect in, replacing any active effect of the same type.
        entity.addPotionEffect(effect, true);
    }

    /*
     * Removes a potion effect, but only if its duration is less than 32767 ticks.
     */
    private void safeRemovePotion(LivingEntity entity, PotionEffectType type) {
        for(PotionEffect oldEffect : entity.getActivePotionEffects()) {
            if(oldEffect.getType().equals(type) && oldEffect.getDuration() < 32767) {
                entity.removePotionEffect(type);
            }
        }
    }
    
    
    /**
     * Creates an explosion in the given world
     * @param source The source of the explosion
     * @param loc The locaton to create an explosion
     * @param power The power of the explosion
     * @param setFire If the explosion should set the blocks in the area on fire
     * @param breakBlocks If the explosion should destroy blocks
     * @return A boolean value which indicates if the explosion was canceled
     */
    private static boolean worldCreateExplosion(Entity source, Location loc, float power, boolean setFire, boolean breakBlocks)
    {
        try {
            // The world's internal handle; the internal Entity class is found in the same package
            // as that handle's class.
            Object nmsWorld = getNMSInstance(loc.getWorld());
            Class<?> entityClass = Class.forName(nmsWorld.getClass().getPackage().getName() + "." + "Entity");
            // Calls the internal createExplosion with the source's handle and the location's
            // coordinates, power and flags.
            Object nmsExplosion = nmsWorld.getClass().getMethod("createExplosion", entityClass, double.class, double.class, double.class, float.class, boolean.class, boolean.class).invoke(nmsWorld, getNMSInstance(source), loc.getX(), loc.getY(), loc.getZ(), power, setFire, breakBlocks);
            // Reads the public wasCanceled field of the returned explosion object.
            return (boolean)nmsExplosion.getClass().getField("wasCanceled").getBoolean(nmsExplosion);
        } catch(Exception e) {
            e.printStackTrace();
            // Any reflection failure, including a null handle, is printed and reported as not
            // canceled.
            return false;
        }
    }
    
    /**
     * Reflectively calls getHandle on a Bukkit object; any failure, including a missing method,
     * gives null instead of an exception.
     */
    private static Object getNMSInstance(Object object) {
        try {
            return object.getClass().getMethod("getHandle").invoke(object);
        } catch(Exception e) {
            return null;
        }
    }
}
