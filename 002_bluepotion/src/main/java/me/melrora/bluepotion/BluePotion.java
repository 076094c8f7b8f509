/*
 * Turns splash potions with particular durability values into custom effects, and gives such
 * potions to players through a command. onEnable normalises the update setting, starts the updater
 * and metrics, registers this class for its own events, configures the command and starts a
 * per-tick cleanup task. Each splash is dispatched on the thrown item's durability: four values
 * act on the world at the impact point, and every other value is applied to each affected entity
 * through potion(). The debonair list is shared by the arrow-spawning tasks, the hit handler and
 * the cleanup task. Two reflective helpers reach server internals through getHandle and cache the
 * classes and methods they look up in static fields.
 */
package me.melrora.bluepotion;

import java.io.IOException;
import java.lang.reflect.Method;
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
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BluePotion extends JavaPlugin implements Listener {

	private Random rand = new Random();
	private Updater updater;
	/**
	 * Arrows fired by debonair splashes. An arrow leaves the list when it hits something or when
	 * the cleanup task finds it dead, so the list stays limited to arrows still in flight.
	 */
	private List<Arrow> debonair = new ArrayList<Arrow>();

	@Override
	public void onEnable() {
		// Any value other than none or auto, in any letter case, falls through to notify. The
		// chosen value is written back in lower case, so the saved config always holds one of the
		// three recognised words.
		String updateType = getConfig().getString("update-type", "notify");
		if (updateType.equalsIgnoreCase("none")) {
			getConfig().set("update-type", "none");
		} else if (updateType.equalsIgnoreCase("auto")) {
			getConfig().set("update-type", "auto");
			updater = new Updater(this, 67404, getFile(), Updater.UpdateType.DEFAULT, true);
		} else {
			//defaulting to notify
			getConfig().set("update-type", "notify");
			updater = new Updater(this, 67404, getFile(), Updater.UpdateType.NO_DOWNLOAD, true);
		}
		// Also creates the config file with update-type filled in when none existed yet.
		saveConfig();

		// A metrics failure is only printed, so the rest of enabling still runs.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

		getServer().getPluginManager().registerEvents(this, this);

		Command command = getCommand("bpot");
		command.setPermission("bpot.give");
		command.setUsage(ChatColor.RED + "/bpot <damage>");
		command.setPermissionMessage(ChatColor.RED + "You don't have permission to use this command");

		// Runs every tick from the first tick. Dead arrows are gathered into a separate list
		// first, because removing from debonair while the for-each loop iterates it would throw
		// ConcurrentModificationException.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new BukkitRunnable() {
			public void run() {
				List<Arrow> despawn = new ArrayList<Arrow>();
				for (Arrow arrow : debonair)
					if (arrow.isDead())
						despawn.add(arrow);
				
				for (Arrow arrow : despawn)
					debonair.remove(arrow);
			}
		}, 0, 1);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only players can use this command");
			return true;
		}

		// Returning false makes Bukkit show the usage string set in onEnable.
		if (args.length != 1)
			return false;

		try {
			// Values outside the short range, such as 40000, also throw NumberFormatException and
			// get the invalid-damage message.
			short damage = Short.parseShort(args[0]);
			((Player) sender).getInventory().addItem(new ItemStack(Material.POTION, 1, damage));
		} catch (NumberFormatException e) {
			sender.sendMessage(ChatColor.RED + "Invalid potion damage");
		}

		return true;
	}

	@EventHandler
	public void onPotionSplash(PotionSplashEvent evt) {
		final ThrownPotion potion = evt.getPotion();
		switch (evt.getPotion().getItem().getDurability()) {
		case 16413: //stacking potions
			// Spawns a second potion one block above the impact with a random special durability.
			// Because 16413 is in that pool, a stacking potion can chain into further stacking
			// splashes.
			ThrownPotion potion2 = evt.getPotion().getWorld().spawn(evt.getPotion().getLocation().add(0, 1, 0), ThrownPotion.class);
			potion2.setShooter(evt.getPotion().getShooter());
			potion2.setItem(new ItemStack(Material.POTION, 1, getRandomDamage()));
			potion2.setVelocity(new Vector(0, 0.1, 0));
			break;
		case 16415: //debonair potions
			// Schedules 50 tasks with delays of 0 to 49 ticks, so one arrow is fired per tick for
			// about two and a half seconds.
			for (int tick = 0; tick < 50; tick++) {
				(new BukkitRunnable() {
					@Override
					public void run() {
						// Each arrow starts one velocity step back from the potion's position,
						// travels straight up at speed 0.8 with spread 10, and is credited to the
						// potion's thrower.
						Arrow arrow = potion.getWorld().spawnArrow(potion.getLocation().add(potion.getVelocity().multiply(-1)), new Vector(0, 1, 0), 0.8f, 10);
						debonair.add(arrow);
						arrow.setShooter(potion.getShooter());
					}
				}).runTaskLater(this, tick);
			}
			break;
		case 16423: //egg layer potions
			evt.getPotion().getWorld().spawn(evt.getPotion().getLocation(), Chicken.class);
			break;
		case 16443: //explosive potions
			worldCreateExplosion(evt.getPotion().getShooter(), evt.getPotion().getLocation(), 2, false, false);
			break;
		// Only these non-special durabilities reach potion(). The four cases above skip the
		// per-entity effects entirely.
		default: //everything not special
			for (LivingEntity entity: evt.getAffectedEntities())
				potion(entity, potion, evt.getIntensity(entity));
			break;
		}
	}

	/**
	 * Applies one durability's effect to a single entity. Most durations and strengths scale with
	 * the splash intensity, so an entity farther from the impact gets weaker or shorter effects.
	 */
	private void potion(LivingEntity entity, ThrownPotion potion, double intensity) {
		switch (potion.getItem().getDurability()) {
		case 16384: //clear potion
			entity.setFireTicks(0);
			break;
		case 16391: //awkward potion
			for (PotionEffect effect: entity.getActivePotionEffects())
				safeRemovePotion(entity, effect.getType());
			break;
		case 16395: //sparkle potion
			// Pushes the entity directly away from the impact point at a speed of intensity plus
			// one. For example, intensity 0.5 gives speed 1.5.
			entity.setVelocity(entity.getLocation().toVector().subtract(potion.getLocation().toVector()).normalize().multiply(intensity + 1));
			break;
		case 16397: //mundane potion
			PotionEffectType type = getRandomType();
			// Instant effect types get a duration of 1. Other types last 100 to 199 ticks, with an
			// amplifier from 0 to 2.
			safeAddPotion(entity, new PotionEffect(type, type.isInstant() ? 1 : rand.nextInt(100) + 100, rand.nextInt(3)));
			break;
		case 16399: //thicc potion
			if (entity.getType().equals(EntityType.PLAYER))
				((Player)entity).setFlying(false);

			// The upward push is 0.75 times intensity plus 0.5, so intensity 1 gives 1.25. Turning
			// off flight first keeps a flying player from ignoring the push.
			entity.setVelocity(new Vector(0, 0.75, 0).multiply(intensity).add(new Vector(0, 0.5, 0)));
			break;
		case 16400: //random set potion
			Location loc = entity.getLocation();
			// Pitch is drawn from -90 up to 90, and yaw from -360 up to 0.
			loc.setPitch(rand.nextFloat() * 180 - 90);
			loc.setYaw(-rand.nextFloat() * 360);
			entity.teleport(loc);
			break;
		case 16407: //chaos potions
			// At 300 ticks times intensity, intensity 0.5 gives 150 ticks.
			safeAddPotion(entity, new PotionEffect(PotionEffectType.BLINDNESS, (int)(300 * intensity), 0));
			safeAddPotion(entity, new PotionEffect(PotionEffectType.CONFUSION, (int)(300 * intensity), 0));
			break;
		case 16411: //swap potions
			loc = potion.getLocation();
			loc.setPitch(entity.getLocation().getPitch());
			loc.setYaw(entity.getLocation().getYaw());
			entity.teleport(loc);
			break;
		case 16416: //smoke potions
			entity.setFireTicks((int)(300 * intensity));
			break;
		case 16427: //thunder potions
			entity.getWorld().strikeLightningEffect(entity.getLocation());
			magicDamage(entity, potion, potion.getShooter(), (float)(3 * intensity));
			entity.setFireTicks((int)(150 * intensity));
			break;
		case 16429: //backup potions
			safeAddPotion(entity, new PotionEffect(PotionEffectType.ABSORPTION, (int)(400 * intensity), 0));
			safeAddPotion(entity, new PotionEffect(PotionEffectType.HEALTH_BOOST, (int)(400 * intensity), 0));
			break;
		case 16431: //dole vision potions
			safeAddPotion(entity, new PotionEffect(PotionEffectType.NIGHT_VISION, (int)(400 * intensity), 0));
			break;
		case 16432: //defection potions
			magicDamage(entity, potion, potion.getShooter(), 5);
			break;
		case 16439: //obamacare potions
			if (entity.getType().equals(EntityType.PLAYER))
				((Player)entity).playSound(entity.getEyeLocation(), Sound.NOTE_PLING, 100, 2);

			// The duration is fixed at 300 ticks, but the amplifier grows with intensity.
			// Intensity 1 gives amplifier 4, and intensity 0.4 gives 2.
			safeAddPotion(entity, new PotionEffect(PotionEffectType.SLOW, 300, (int)(3 * intensity) + 1));
			break;
		case 16445: //bewitched potions
			safeAddPotion(entity, new PotionEffect(PotionEffectType.SPEED, (int)(300 * intensity), 0));
			safeAddPotion(entity, new PotionEffect(PotionEffectType.WATER_BREATHING, (int)(300 * intensity), 0));
			safeAddPotion(entity, new PotionEffect(PotionEffectType.HUNGER, (int)(300 * intensity), 0));
			break;
		case 16447: //brewmania potions
			// Picks one of three effects with equal chance.
			switch (rand.nextInt(3)) {
			case 0:
				safeAddPotion(entity, new PotionEffect(PotionEffectType.CONFUSION, (int)(300 * intensity), 0));
				break;
			case 1:
				safeAddPotion(entity, new PotionEffect(PotionEffectType.POISON, (int)(300 * intensity), 0));
				break;
			case 2:
				safeAddPotion(entity, new PotionEffect(PotionEffectType.WEAKNESS, (int)(300 * intensity), 0));
				break;
			}
			break;
		default: //no effect potions
		}
	}

	@EventHandler
	public void onProjectileHit(ProjectileHitEvent evt) {
		// Fires for every projectile, but only debonair arrows are matched. Those are removed from
		// the world on impact instead of being left stuck where they land.
		if (debonair.contains(evt.getEntity())) {
			debonair.remove(evt.getEntity());
			evt.getEntity().remove();
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent evt) {
		//no updater exists when update-type is none
		if (updater != null && evt.getPlayer().hasPermission("bpot.update")) {
			// Reports the outcome of the update check started in onEnable. Any result not listed
			// here sends nothing.
			switch (updater.getResult()) {
			case SUCCESS:
				evt.getPlayer().sendMessage(ChatColor.GREEN + "BluePotion update successfully downloaded. Reload the server to comeplete the update.");

				break;
			case FAIL_DOWNLOAD:
				evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] Could not download BluePotion update.");

				break;
			case FAIL_DBO:
				evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] Could not connect to dev.bukkit.org in order to install the update for BluePotion.");

				break;
			case FAIL_NOVERSION:
				evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] The author of BluePotion has misconfigured their Auto Update system. Please report this to the BluePotion author.");

				break;
			case FAIL_BADID:
				evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] Could not find a plugin with the id given. Please report this to the BluePotion author.");

				break;
			case FAIL_APIKEY:
				evt.getPlayer().sendMessage(ChatColor.RED + "[ERROR] dev.bukkit.org rejected the API key provided in plugins/Updater/config.yml");

				break;
			case UPDATE_AVAILABLE:
				evt.getPlayer().sendMessage(ChatColor.GREEN + "An update for BluePotion is available: " + updater.getLatestName());
				evt.getPlayer().sendMessage(ChatColor.GREEN + "Download at " + updater.getLatestFileLink());

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds every durability that onPotionSplash or potion() handles specially, all 20 of them,
	 * each with equal chance.
	 */
	private short getRandomDamage() {
		short[] damages = {16384, 16391, 16395, 16397, 16399, 16400, 16407, 16411, 16413, 16415, 16416, 16423, 16427, 16429, 16431, 16432, 16439, 16443, 16445, 16447};
		return damages[rand.nextInt(damages.length)];
	}

	private PotionEffectType getRandomType() {
		// Ids with no registered type return null, so the method retries until it draws one that
		// exists.
		PotionEffectType type = PotionEffectType.getById(rand.nextInt(PotionEffectType.values().length));
		return type == null ? getRandomType() : type;
	}

	private void safeAddPotion(LivingEntity entity, PotionEffect effect) {
		// An effect already active at a duration of 32767 ticks or more, the largest short value,
		// is left untouched. Otherwise the new effect is forced in, replacing any existing effect
		// of the same type.
		for (PotionEffect oldEffect: entity.getActivePotionEffects())
			if (oldEffect.getType().equals(effect.getType()))
				if (oldEffect.getDuration() >= 32767)
					return;

		entity.addPotionEffect(effect, true);
	}

	/**
	 * Uses the same 32767-tick limit as safeAddPotion, so effects at or above it survive the
	 * awkward potion's clearing.
	 */
	private void safeRemovePotion(LivingEntity entity, PotionEffectType type) {
		for (PotionEffect oldEffect: entity.getActivePotionEffects())
			if (oldEffect.getType().equals(type))
				if (oldEffect.getDuration() < 32767)
					entity.removePotionEffect(type);
	}

	/**
	 * Filled lazily on first use and shared by worldCreateExplosion and magicDamage. Whichever of
	 * the two runs first resolves entityClass for both.
	 */
	private static Class<?> entityClass;
	private static Class<?> damageSource;

	private static Method createExplosion;
	private static Method magic;
	private static Method damageEntity;

	/**
	 * Returns the wasCanceled field of the created explosion. Any reflective failure is printed
	 * and reported as false.
	 */
	private static boolean worldCreateExplosion(Entity source, Location loc, float power, boolean setFire, boolean breakBlocks) {
		try {
			Object nmsWorld = getNMSInstance(loc.getWorld());
			// The internal Entity class is looked up in the same package as the world handle's
			// class.
			if (entityClass == null)
				entityClass = Class.forName(nmsWorld.getClass().getPackage().getName() + ".Entity");

			if (createExplosion == null)
				createExplosion = nmsWorld.getClass().getMethod("createExplosion", entityClass, double.class, double.class, double.class, float.class, boolean.class, boolean.class);

			Object nmsExplosion = createExplosion.invoke(nmsWorld, getNMSInstance(source), loc.getX(), loc.getY(), loc.getZ(), power, setFire, breakBlocks);
			return nmsExplosion.getClass().getField("wasCanceled").getBoolean(nmsExplosion);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null if the object has no callable getHandle. Callers then fail inside their own try
	 * blocks and return false.
	 */
	private static Object getNMSInstance(Object object) {
		try {
			return object.getClass().getMethod("getHandle").invoke(object);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean magicDamage(Entity entity, Entity projectile, Entity source, float damage) {
		try {
			Object nmsEntity = getNMSInstance(entity);
			Object nmsProjectile = getNMSInstance(projectile);

			if (damageSource == null)
				damageSource = Class.forName(nmsEntity.getClass().getPackage().getName() + ".DamageSource");

			if (entityClass == null)
				entityClass = Class.forName(nmsEntity.getClass().getPackage().getName() + ".Entity");

			// Looks up the static DamageSource method b that takes two entities. It is invoked
			// with a null receiver to build the damage source from the projectile and the thrower.
			if (magic == null)
				magic = damageSource.getMethod("b", entityClass, entityClass);

			if (damageEntity == null)
				damageEntity = entityClass.getMethod("damageEntity", damageSource, float.class);

			// Returns the Boolean that the entity's internal damageEntity call gives back.
			return (Boolean) damageEntity.invoke(nmsEntity, magic.invoke(null, nmsProjectile, getNMSInstance(source)), damage);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
