package me.melrora.bluepotion;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** The jobs of BluePotion 002, through the stand-in server loading target/classes as a plug-in and its console. */
class BluePotionTest extends BluePotionTestBase {
    /**
     * The folder is made first so a test can write a config before the plug-in runs; the path is
     * returned even when no file exists yet.
     */
    Path config(String name) {
        new File(dir, "plugins/" + name).mkdirs();
        return new File(dir, "plugins/" + name + "/config.yml").toPath();
    }

    @Test
    void enableLoadsFromPluginYmlAndSavesUpdateType() throws Exception {
        start();
        assertEquals("1.1", plugin.getDescription().getVersion());
        assertNotNull(server.getPluginCommand("bpot"));
        // The whole file must be exactly this one key, so any other saved key fails the check.
        assertEquals("update-type: notify\n", Files.readString(config("BluePotion")));
        assertTrue(Files.readString(config("PluginMetrics")).contains("guid: "));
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
        splash(16416);
        // The same splash gives Alice 300 fire ticks and Bob 150, so the effect is scaled for each
        // entity.
        assertEquals(300, alice.getFireTicks());
        assertEquals(150, bob.getFireTicks());
        splash(16407);
        assertEquals("[BLINDNESS 32767 0, CONFUSION 150 0]", bob.getActivePotionEffects().toString());
        splash(16391);
        assertEquals("[BLINDNESS 32767 0]", bob.getActivePotionEffects().toString());
        assertTrue(splash(16427).contains("lightning at 2.00 0.00 0.00"));
        assertEquals(75, bob.getFireTicks());
        assertEquals(18.5, bob.getHealth());
        splash(16432);
        assertEquals(13.5, bob.getHealth());
    }

    @Test
    void updaterNotifiesDownloadsOrReportsNoConnectionOnJoin() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is known before start because create already binds the socket.
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            // The file-list query gets a JSON list naming version 99.0, with a download link back
            // to this server; any other request gets the body jar.
            boolean files = "projectIds=67404".equals(exchange.getRequestURI().getQuery());
            byte[] body = (files ? "[{\"name\":\"BluePotion v99.0\",\"downloadUrl\":\"" + url + "/jar\"}]" : "jar").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // This is written before start so that the updater finds the local url when the plug-in is
        // enabled.
        Files.writeString(config("Updater"), "url: " + url + "/files\n");
        try {
            // A join line gives the name, then x y z, then permissions; only Alice holds
            // bpot.update, and Bob, who lacks it, is sent nothing.
            start("join Alice 0 0 0 bpot.update", BOB);
            assertEquals(List.of("§aAn update for BluePotion is available: BluePotion v99.0", "§aDownload at " + url + "/jar"),
                    server.getPlayer("Alice").messages);
            assertTrue(server.getPlayer("Bob").messages.isEmpty());
            // With update-type auto the join downloads the file instead of only notifying, and the
            // body lands in plugins/update/classes.
            Files.writeString(config("BluePotion"), "update-type: auto\n");
            start("join Alice 0 0 0 bpot.update");
            assertTrue(server.getPlayer("Alice").messages.get(0).contains("update successfully downloaded"));
            assertEquals("jar", Files.readString(new File(dir, "plugins/update/classes").toPath()));
        } finally {
            http.stop(0);
        }
        // This start runs after the HTTP server has stopped, so the lookup fails and Alice is told
        // it could not connect.
        start("join Alice 0 0 0 bpot.update");
        assertTrue(server.getPlayer("Alice").messages.get(0).contains("Could not connect to dev.bukkit.org"));
    }
}
