package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** The stand-in server's console: loads plugins/ in the working folder, then runs the lines read from standard input. */
public class Console {
    private static final CommandSender SENDER = new CommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println("[to console] " + ChatColor.stripColor(message));
        }
    };

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("Could not run \"" + line + "\": " + e);
            }
        }
    }

    /** Runs one console line: join, throw, tick, list, or "&lt;player&gt;|console /&lt;command&gt; [args]". */
    public static void run(Server server, String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
        case "":
            break;
        case "join":
            Location location = new Location(server.getWorld(), num(words, 2), num(words, 3), num(words, 4));
            // Players are built straight from the line and hold only the permissions listed after
            // x y z.
            Player player = new Player(words[1], location, Arrays.asList(words).subList(5, words.length));
            server.getPluginManager().callEvent(new PlayerJoinEvent(player));
            break;
        case "throw":
            player = server.getPlayer(words[1]);
            ItemStack item = player.getInventory().contents.stream().filter(i -> i.getType() == Material.POTION).findFirst().orElseThrow();
            player.getInventory().contents.remove(item);
            ThrownPotion potion = new ThrownPotion(player.getEyeLocation());
            potion.setItem(item);
            potion.setShooter(player);
            potion.setVelocity(new Vector(num(words, 2), num(words, 3), num(words, 4)));
            break;
        case "tick":
            for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                server.tick();
            }
            break;
        case "list":
            server.getWorld().entities.forEach(entity -> System.out.println(describe(entity)));
            break;
        default:
            CommandSender sender = words[0].equals("console") ? SENDER : server.getPlayer(words[0]);
            if (sender == null || !line.contains("/")) {
                System.out.println("Unknown line: " + line);
            } else if (!server.dispatchCommand(sender, line.substring(line.indexOf('/') + 1))) {
                sender.sendMessage("Unknown command");
            }
        }
    }

    private static double num(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }

    private static String describe(Entity entity) {
        String text = entity.getType() + (entity instanceof Player ? " " + ((Player) entity).getName() : "")
                + " at " + entity.getLocation() + " velocity " + entity.getVelocity() + " fire " + entity.getFireTicks();
        if (entity instanceof LivingEntity) {
            LivingEntity living = (LivingEntity) entity;
            text += " health " + living.getHealth() + " effects " + living.getActivePotionEffects();
        }
        if (entity instanceof Player) {
            Player player = (Player) entity;
            text += " flying " + player.isFlying() + " inventory " + player.getInventory().contents;
        }
        if (entity instanceof Projectile) {
            LivingEntity shooter = ((Projectile) entity).getShooter();
            text += " shooter " + (shooter instanceof Player ? ((Player) shooter).getName() : shooter);
        }
        if (entity instanceof ThrownPotion) {
            text += " potion " + ((ThrownPotion) entity).getItem();
        }
        return text;
    }
}
