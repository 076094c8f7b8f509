package me.melrora.bluepotion;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.craftbukkit.Console;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of BluePotion 001, through the stand-in server loading target/classes as a plug-in and its console. */
class BluePotionTest {
    static final String ALICE = "join Alice 0 0 0 bpot.give", BOB = "join Bob 2 0 0";
    @TempDir
    File dir;
    Server server;
    JavaPlugin plugin;

    String start(String... lines) throws Exception {
        server = new Server(new File(dir, "plugins"));
        plugin = server.loadPlugin(new File("target/classes"));
        return run(lines);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) {
                Console.run(server, line);
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    String splash(int damage, int ticks) {
        return run("Alice /bpot " + damage, "throw Alice 0 -1 0", "tick " + ticks);
    }

    List<Entity> all(EntityType type) {
        return server.getWorld().entities.stream().filter(e -> e.getType() == type).toList();
    }

    @Test
    void enableLoadsFromPluginYmlAndRegistersBpot() throws Exception {
        start();
        assertEquals("1.0", plugin.getDescription().getVersion());
        assertNotNull(server.getPluginCommand("bpot"));
        assertTrue(new File(dir, "plugins/PluginMetrics/config.yml").exists());
    }

    @Test
    void bpotGivesPotionOrAnswersWithMessages() throws Exception {
        start(ALICE, BOB);
        Player alice = server.getPlayer("Alice"), bob = server.getPlayer("Bob");
        String console = run("Alice /bpot 16427", "Alice /bpot", "Alice /bpot abc", "Bob /bpot 16427", "console /bpot 16427");
        assertEquals(List.of("§c/bpot <damage>", "§cInvallid potion damage"), alice.messages);
        assertEquals(List.of("§cYou don't have permission to use this command"), bob.messages);
        assertTrue(console.contains("[to console] Only players can use this command"));
        assertEquals("[POTION 16427 x1]", alice.getInventory().contents.toString());
        assertTrue(bob.getInventory().contents.isEmpty());
    }

    @Test
    void splashActsOnEachEntityAndSparesLongEffects() throws Exception {
        start(ALICE, BOB);
        Player bob = server.getPlayer("Bob");
        bob.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 32767, 0), true);
        splash(16416, 5);
        assertEquals(200, bob.getFireTicks());
        splash(16407, 5);
        assertEquals("[BLINDNESS 32767 0, CONFUSION 300 0]", bob.getActivePotionEffects().toString());
        splash(16391, 5);
        assertEquals("[BLINDNESS 32767 0]", bob.getActivePotionEffects().toString());
        splash(16399, 5);
        assertEquals(1, bob.getVelocity().getY());
        String printed = splash(16427, 5);
        assertTrue(printed.contains("lightning at 2.00 0.00 0.00"));
        assertEquals(100, bob.getFireTicks());
        assertEquals(18, bob.getHealth());
        splash(16432, 5);
        assertEquals(13, bob.getHealth());
    }

    @Test
    void specialSplashesActOnTheWorld() throws Exception {
        start(ALICE, BOB);
        splash(16423, 5);
        assertEquals(1, all(EntityType.CHICKEN).size());
        assertTrue(splash(16443, 5).contains("explosion of power 2.0"));
        assertTrue(server.getPlayer("Bob").getHealth() < 20);
        splash(16413, 5);
        ThrownPotion second = (ThrownPotion) all(EntityType.SPLASH_POTION).get(0);
        assertTrue(second.getItem().getDurability() >= 16384);
        run("tick 60");
        assertFalse(server.getWorld().entities.contains(second));
    }

    @Test
    void arrowStormArrowsAreRemovedWhenTheyLandOrDie() throws Exception {
        start(ALICE, BOB);
        Field field = BluePotion.class.getDeclaredField("debonair");
        field.setAccessible(true);
        List<?> debonair = (List<?>) field.get(plugin);
        splash(16415, 5);
        List<Entity> arrows = all(EntityType.ARROW);
        assertEquals(3, arrows.size());
        assertSame(server.getPlayer("Alice"), ((Arrow) arrows.get(0)).getShooter());
        arrows.get(0).remove();
        run("tick");
        assertEquals(3, debonair.size());
        run("tick 200");
        assertTrue(all(EntityType.ARROW).isEmpty());
        assertTrue(debonair.isEmpty());
    }

    @Test
    void metricsPostsTheGuidNameAndVersionUnlessOptedOut() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        try {
            start();
            Path config = new File(dir, "plugins/PluginMetrics/config.yml").toPath();
            String yaml = Files.readString(config).replaceAll("url: .*", "url: http://127.0.0.1:" + http.getAddress().getPort());
            Files.writeString(config, yaml);
            start();
            String post = posts.poll(10, TimeUnit.SECONDS);
            assertTrue(post.startsWith("POST "), post);
            assertTrue(post.contains(yaml.replaceAll("(?s).*guid: (\\S+).*", "$1")), post);
            assertTrue(post.contains("\"BluePotion\"") && post.contains("\"1.0\""), post);
            Files.writeString(config, yaml.replace("opt-out: false", "opt-out: true"));
            start();
            assertNull(posts.poll(1, TimeUnit.SECONDS));
        } finally {
            http.stop(0);
        }
    }

    @Test
    void nmsDamageDealsEachKindThroughTheInternals() throws Exception {
        start(ALICE, BOB);
        Player alice = server.getPlayer("Alice"), bob = server.getPlayer("Bob");
        Location here = alice.getLocation();
        Chicken chicken = server.getWorld().spawn(here, Chicken.class);
        Fireball fireball = server.getWorld().spawn(here, Fireball.class);
        Arrow arrow = server.getWorld().spawnArrow(here, new Vector(0, 1, 0), 1, 0);
        List<BooleanSupplier> calls = new ArrayList<>();
        for (NMSDamage type : NMSDamage.values()) {
            calls.add(() -> type.damage(bob, 0.5f));
        }
        calls.addAll(List.of(() -> NMSDamage.mobDamage(bob, chicken, 0.5f),
                () -> NMSDamage.playerDamage(bob, alice, 0.5f),
                () -> NMSDamage.arrowDamage(bob, arrow, alice, 0.5f),
                () -> NMSDamage.arrowDamage(bob, arrow, null, 0.5f),
                () -> NMSDamage.fireballDamage(bob, fireball, null, 0.5f),
                () -> NMSDamage.projectileDamage(bob, arrow, alice, 0.5f),
                () -> NMSDamage.magicDamage(bob, arrow, alice, 0.5f),
                () -> NMSDamage.thornDamage(bob, alice, 0.5f),
                () -> NMSDamage.explosionDamage(bob, alice, 0.5f),
                () -> NMSDamage.explosionDamage(bob, null, 0.5f)));
        for (BooleanSupplier call : calls) {
            double before = bob.getHealth();
            assertTrue(call.getAsBoolean());
            assertEquals(before - 0.5, bob.getHealth());
        }
        assertEquals("explosion", bob.getHandle().lastDamageSource.name);
    }
}
