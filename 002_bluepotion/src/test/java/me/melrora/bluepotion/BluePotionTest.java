package me.melrora.bluepotion;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.craftbukkit.Console;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of BluePotion 002, through the stand-in server loading target/classes as a plug-in and its console. */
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

    String config(String name) throws Exception {
        return Files.readString(new File(dir, "plugins/" + name + "/config.yml").toPath());
    }

    void setConfig(String name, String yaml) throws Exception {
        new File(dir, "plugins/" + name).mkdirs();
        Files.writeString(new File(dir, "plugins/" + name + "/config.yml").toPath(), yaml);
    }

    @Test
    void enableLoadsFromPluginYmlAndSavesUpdateType() throws Exception {
        start();
        assertEquals("1.1", plugin.getDescription().getVersion());
        assertNotNull(server.getPluginCommand("bpot"));
        assertEquals("update-type: notify\n", config("BluePotion"));
        assertTrue(config("PluginMetrics").contains("guid: "));
    }

    @Test
    void bpotGivesPotionOrAnswersWithMessages() throws Exception {
        start(ALICE, BOB);
        Player alice = server.getPlayer("Alice"), bob = server.getPlayer("Bob");
        String console = run("Alice /bpot 16427", "Alice /bpot", "Alice /bpot abc", "Bob /bpot 16427", "console /bpot 16427");
        assertEquals(List.of("§c/bpot <damage>", "§cInvalid potion damage"), alice.messages);
        assertEquals(List.of("§cYou don't have permission to use this command"), bob.messages);
        assertTrue(console.contains("[to console] Only players can use this command"));
        assertEquals("[POTION 16427 x1]", alice.getInventory().contents.toString());
        assertTrue(bob.getInventory().contents.isEmpty());
    }

    @Test
    void splashActsOnEachEntityByIntensityAndSparesLongEffects() throws Exception {
        start(ALICE, BOB);
        Player alice = server.getPlayer("Alice"), bob = server.getPlayer("Bob");
        bob.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 32767, 0), true);
        splash(16416, 5);
        assertEquals(300, alice.getFireTicks());
        assertEquals(150, bob.getFireTicks());
        splash(16407, 5);
        assertEquals("[BLINDNESS 32767 0, CONFUSION 150 0]", bob.getActivePotionEffects().toString());
        splash(16391, 5);
        assertEquals("[BLINDNESS 32767 0]", bob.getActivePotionEffects().toString());
        String printed = splash(16427, 5);
        assertTrue(printed.contains("lightning at 2.00 0.00 0.00"));
        assertEquals(75, bob.getFireTicks());
        assertEquals(18.5, bob.getHealth());
        splash(16432, 5);
        assertEquals(13.5, bob.getHealth());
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
    void updaterNotifiesDownloadsOrReportsNoConnectionOnJoin() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            boolean files = "projectIds=67404".equals(exchange.getRequestURI().getQuery());
            byte[] body = (files ? "[{\"name\":\"BluePotion v99.0\",\"downloadUrl\":\"" + url + "/jar\"}]" : "jar").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        setConfig("Updater", "url: " + url + "/files\n");
        try {
            start("join Alice 0 0 0 bpot.update", BOB);
            assertEquals(List.of("§aAn update for BluePotion is available: BluePotion v99.0", "§aDownload at " + url + "/jar"),
                    server.getPlayer("Alice").messages);
            assertTrue(server.getPlayer("Bob").messages.isEmpty());
            setConfig("BluePotion", "update-type: auto\n");
            start("join Alice 0 0 0 bpot.update");
            assertTrue(server.getPlayer("Alice").messages.get(0).contains("update successfully downloaded"));
            assertEquals("jar", Files.readString(new File(dir, "plugins/update/classes").toPath()));
        } finally {
            http.stop(0);
        }
        start("join Alice 0 0 0 bpot.update");
        assertTrue(server.getPlayer("Alice").messages.get(0).contains("Could not connect to dev.bukkit.org"));
    }
}
