// Stand-in for the dedicated server's start. It loads the mods as Fabric Loader does, from each
// fabric.mod.json's `main` entrypoint, then runs the server at 20 ticks a second. Console lines
// from standard input run on the tick thread between ticks: a line that starts with / as typed in
// chat by Steve, any other as the server console. It stops at the end of input or on `stop`.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.minecraft.commands.CommandSourceStack;

public final class Main {
    private static final String END_OF_INPUT = "stop";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        MinecraftServer server = new MinecraftServer();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line.trim());
                }
            } catch (IOException ignored) {
                // A closed console ends the input.
            }
            lines.add(END_OF_INPUT);
        }, "Server console handler");
        console.setDaemon(true);
        console.start();

        long nextTick = System.nanoTime();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals(END_OF_INPUT)) {
                    return;
                }
                if (!line.isEmpty()) {
                    CommandSourceStack source = line.startsWith("/")
                            ? server.getPlayerList().getPlayers().get(0).createCommandSourceStack()
                            : server.createCommandSourceStack();
                    server.getCommands().performPrefixedCommand(source, line);
                }
            }
            server.tickServer();
            nextTick += TimeUnit.MILLISECONDS.toNanos(50L);
            long wait = nextTick - System.nanoTime();
            if (wait > 0L) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }
    }

    /** Calls onInitialize on each class named in a fabric.mod.json `main` entrypoint. */
    public static void loadMods() throws Exception {
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                    Class<?> type = Class.forName(entrypoint.getAsString());
                    ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
    }
}
