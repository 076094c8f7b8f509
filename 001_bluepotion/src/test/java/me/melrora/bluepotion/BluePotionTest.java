package me.melrora.bluepotion;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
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
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** The jobs of BluePotion 001, through the stand-in server loading target/classes as a plug-in and its console. */
class BluePotionTest extends BluePotionTestBase {
    @Test
    void enableLoadsFromPluginYmlAndRegistersBpot() throws Exception {
        start();
        assertEquals("1.0", plugin.getDescription().getVersion());
        assertNotNull(server.getPluginCommand("bpot"));
        // The file exists after start alone, because the Metrics constructor writes opt-out, a
        // random guid and a url whenever the file has no guid yet.
        assertTrue(new File(dir, "plugins/PluginMetrics/config.yml").exists());
    }

    @Test
    void bpotGivesPotionOrAnswersWithMessages() throws Exception {
        start(ALICE, BOB);
        Player alice = server.getPlayer("Alice"), bob = server.getPlayer("Bob");
        // The lines run in this order: a valid give, no argument, a non-number, a sender without
        // the permission, and the console; Alice's messages arrive in the order her lines ran.
        String console = run("Alice /bpot 16427", "Alice /bpot", "Alice /bpot abc", "Bob /bpot 16427", "console /bpot 16427");
        assertEquals(List.of("§c/bpot <damage>", "§cInvallid potion damage"), alice.messages);
        assertEquals(List.of("§cYou don't have permission to use this command"), bob.messages);
        assertTrue(console.contains("[to console] Only players can use this command"));
        // Only the first of Alice's lines hands out a potion, so she holds exactly one stack.
        assertEquals("[POTION 16427 x1]", alice.getInventory().contents.toString());
        assertTrue(bob.getInventory().contents.isEmpty());
    }

    @Test
    void splashActsOnEachEntityAndSparesLongEffects() throws Exception {
        start(ALICE, BOB);
        Player bob = server.getPlayer("Bob");
        // A 32767-tick blindness is set before any splash, so the later checks can show that it
        // survives while the shorter confusion is cleared.
        bob.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 32767, 0), true);
        splash(16416);
        assertEquals(200, bob.getFireTicks());
        splash(16407);
        assertEquals("[BLINDNESS 32767 0, CONFUSION 300 0]", bob.getActivePotionEffects().toString());
        splash(16391);
        assertEquals("[BLINDNESS 32767 0]", bob.getActivePotionEffects().toString());
        splash(16399);
        assertEquals(1, bob.getVelocity().getY());
        // splash returns the console output, and the lightning strike is printed there with its
        // position.
        assertTrue(splash(16427).contains("lightning at 2.00 0.00 0.00"));
        assertEquals(100, bob.getFireTicks());
        // Health starts at 20, the LivingEntity default, so 18 means this splash took off 2, and
        // the next one takes off 5 more.
        assertEquals(18, bob.getHealth());
        splash(16432);
        assertEquals(13, bob.getHealth());
    }

    @Test
    void metricsPostsTheGuidNameAndVersionUnlessOptedOut() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, read back later through getAddress; every
        // request on any path is queued as its method plus its body.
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
            // The first start only created the config; pointing url at the local server and
            // starting again is what makes a post arrive.
            String yaml = Files.readString(config).replaceAll("url: .*", "url: http://127.0.0.1:" + http.getAddress().getPort());
            Files.writeString(config, yaml);
            start();
            // Metrics posts from its own timer thread, so the test waits up to ten seconds instead
            // of checking at once.
            String post = posts.poll(10, TimeUnit.SECONDS);
            assertTrue(post.startsWith("POST "), post);
            // (?s) lets .* span lines, so the replacement keeps only the non-space text after
            // "guid: ", which the post must carry.
            assertTrue(post.contains(yaml.replaceAll("(?s).*guid: (\\S+).*", "$1")), post);
            assertTrue(post.contains("\"BluePotion\"") && post.contains("\"1.0\""), post);
            Files.writeString(config, yaml.replace("opt-out: false", "opt-out: true"));
            start();
            // With opt-out true no timer is scheduled, so an empty queue after one second is the
            // expected result.
            assertNull(posts.poll(1, TimeUnit.SECONDS));
        } finally {
            // The HTTP server is stopped with no delay, even when an assertion fails.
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
        // The chicken, fireball and arrow at Alice's spot supply the mob and projectile arguments
        // for the helpers below.
        Arrow arrow = server.getWorld().spawnArrow(here, new Vector(0, 1, 0), 1, 0);
        List<BooleanSupplier> calls = new ArrayList<>();
        // There is one call per NMSDamage constant, then one per static helper, including the
        // forms with a null shooter or source.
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
            // Each call must succeed and take off exactly 0.5; 0.5 is exact in binary, so
            // comparing the doubles exactly is sound.
            assertEquals(before - 0.5, bob.getHealth());
        }
        // The stub Entity records the source of every damage, so the last call, an explosion with
        // no source, leaves the name explosion.
        assertEquals("explosion", bob.getHandle().lastDamageSource.name);
    }
}
