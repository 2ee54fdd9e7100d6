/*
 * Gives each test a fresh server. It loads the mod once per JVM, clears ops.json and the mod's
 * config folder, and writes config.txt with default values followed by the given lines. It then
 * resets the mod's tracking and runs wtr reload so the new file takes effect. Replies to commands
 * run as the console or as Steve collect in one list. Helpers read and write config files, tick
 * the server and list the overworld's wandering traders.
 */
package com.SelneRel;

import com.SelneRel.registry.WTRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;

/**
 * A fresh stand-in server with the mod loaded once, as the start loads it, default config files
 * plus the given config.txt lines, and every reply its commands get.
 */
public final class TestServer {
    /**
     * This path is relative to the working directory, like ops.json, so the tests read and write
     * files where they run.
     */
    public static final Path CONFIG_DIR = Paths.get("config", "selnerel");
    /**
     * Static, so Main.loadMods runs once per JVM however many tests call start.
     */
    private static boolean modLoaded;

    public final MinecraftServer server;
    /**
     * Replies from both console() and steve() are kept in arrival order, and last() reads the
     * newest.
     */
    public final List<String> replies = new ArrayList<>();

    private TestServer(MinecraftServer server) {
        this.server = server;
    }

    public static TestServer start(String... settings) throws Exception {
        if (!modLoaded) {
            Main.loadMods();
            modLoaded = true;
        }
        // An ops.json left by an earlier test would change who may run commands.
        Files.deleteIfExists(Paths.get("ops.json"));
        // Every file directly in the folder is removed, so traders.txt and the other config files
        // exist again only once reload writes them. A non-empty subfolder here would make
        // Files.delete throw.
        if (Files.exists(CONFIG_DIR)) {
            for (Path file : Files.list(CONFIG_DIR).toList()) {
                Files.delete(file);
            }
        }
        // The given lines come after the defaults, so a setting such as MaxActiveTraders: 0
        // follows MaxActiveTraders: 1. RulesTest shows that a later line that parses wins, and one
        // that does not leaves the earlier value.
        write("config.txt", "RestockIntervalSeconds: 21600\nResetTimerAfterManualRestock: false\n"
                + "CustomSpawnIntervalSeconds: 1200\nMaxActiveTraders: 1\nDisableTraderDespawn: false\n"
                + "TraderDespawnSeconds: 2400\nLegendaryTraderChance: 0.03\n" + String.join("\n", settings));
        // A null server is the mod's own reset of its tracking.
        WTRegistry.tick(null);
        TestServer test = new TestServer(new MinecraftServer());
        // Reload makes the mod read the config.txt just written.
        test.console("wtr reload");
        // Drops the reload's reply so that last() only sees the test's own commands.
        test.replies.clear();
        return test;
    }

    public static void write(String file, String text) throws Exception {
        Files.createDirectories(CONFIG_DIR);
        Files.writeString(CONFIG_DIR.resolve(file), text);
    }

    public static String read(String file) throws Exception {
        return Files.readString(CONFIG_DIR.resolve(file));
    }

    public int console(String command) {
        // A null entity marks this as the console source, named Server.
        return server.getCommands().performPrefixedCommand(new CommandSourceStack(message -> replies.add(message.getString()), "Server", server, null), command);
    }

    public int steve(String command) {
        // Steve's source carries the first listed player as its entity, and its replies go to the
        // same list as the console's.
        return server.getCommands().performPrefixedCommand(new CommandSourceStack(message -> replies.add(message.getString()), "Steve", server, steve()), command);
    }

    public String last() {
        // Throws IndexOutOfBoundsException when no reply has arrived yet.
        return replies.get(replies.size() - 1);
    }

    public ServerPlayer steve() {
        // Throws if the server has no player.
        return server.getPlayerList().getPlayers().get(0);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Ticks run one after another on the calling thread.
            server.tickServer();
        }
    }

    public List<WanderingTrader> traders() {
        List<WanderingTrader> traders = new ArrayList<>();
        // Only the overworld is searched.
        for (Entity entity : server.overworld().getAllEntities()) {
            if (entity instanceof WanderingTrader trader) {
                traders.add(trader);
            }
        }
        return traders;
    }
}
