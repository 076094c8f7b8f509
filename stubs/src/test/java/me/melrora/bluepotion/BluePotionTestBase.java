package me.melrora.bluepotion;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.craftbukkit.Console;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the tests of both BluePotion versions share: the stand-in server loading the module's target/classes as a
 * plug-in, its console, and the tests of what both versions do alike (special splashes, the arrow storm).
 */
public abstract class BluePotionTestBase {
    protected static final String ALICE = "join Alice 0 0 0 bpot.give", BOB = "join Bob 2 0 0";
    @TempDir
    protected File dir;
    protected Server server;
    protected JavaPlugin plugin;

    protected String start(String... lines) throws Exception {
        server = new Server(new File(dir, "plugins"));
        plugin = server.loadPlugin(new File("target/classes"));
        return run(lines);
    }

    /** Runs console lines and returns what they printed. */
    protected String run(String... lines) {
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

    protected String splash(int damage) {
        return run("Alice /bpot " + damage, "throw Alice 0 -1 0", "tick 5");
    }

    protected List<Entity> all(EntityType type) {
        return server.getWorld().entities.stream().filter(e -> e.getType() == type).toList();
    }

    @Test
    void specialSplashesActOnTheWorld() throws Exception {
        start(ALICE, BOB);
        splash(16423);
        assertEquals(1, all(EntityType.CHICKEN).size());
        assertTrue(splash(16443).contains("explosion of power 2.0"));
        assertTrue(server.getPlayer("Bob").getHealth() < 20);
        splash(16413);
        ThrownPotion second = (ThrownPotion) all(EntityType.SPLASH_POTION).get(0);
        assertTrue(second.getItem().getDurability() >= 16384);
        run("tick 60");
        assertFalse(server.getWorld().entities.contains(second));
    }

    @Test
    void arrowStormArrowsAreRemovedWhenTheyLandOrDie() throws Exception {
        start(ALICE, BOB);
        var field = plugin.getClass().getDeclaredField("debonair");
        field.setAccessible(true);
        List<?> debonair = (List<?>) field.get(plugin);
        splash(16415);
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
}
