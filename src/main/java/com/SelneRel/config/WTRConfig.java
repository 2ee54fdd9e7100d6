package com.SelneRel.config;

import com.SelneRel.SelneRel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * The general settings, kept in config.txt as "Key: value" lines, such as
 * "RestockIntervalSeconds: 21600".
 */
public final class WTRConfig {
    /**
     * Relative to the server's working directory, as ops.json is. The trade files lie here too.
     */
    public static final Path CONFIG_DIR = Paths.get("config", "selnerel");
    private static final Path CONFIG_PATH = CONFIG_DIR.resolve("config.txt");

    public static long restockIntervalSeconds = 21600L;
    public static boolean resetTimerAfterManualRestock = false;
    // 1200 seconds is vanilla's rhythm of 24000 ticks.
    public static long customSpawnIntervalSeconds = 1200L;
    public static int maxActiveTraders = 1;
    public static boolean disableTraderDespawn = false;
    // 2400 seconds is vanilla's trader lifetime of 48000 ticks.
    public static long traderDespawnSeconds = 2400L;
    public static double legendaryTraderChance = 0.03D;

    private WTRConfig() {
    }

    /**
     * A missing file is written with the current values. A key that is absent or whose value does
     * not parse keeps its value, so "MaxActiveTraders: many" leaves the count as it was.
     */
    public static void load() {
        if (!Files.exists(CONFIG_PATH)) {
            save();
            return;
        }

        try {
            for (String rawLine : Files.readAllLines(CONFIG_PATH)) {
                // Read in traders.txt's form: comments dropped, the first colon splits, keys are
                // case-insensitive.
                String line = WTTraderConfig.cleanLine(rawLine);
                int split = line.indexOf(':');
                if (split < 0) {
                    continue;
                }

                String value = line.substring(split + 1).trim();
                try {
                    switch (line.substring(0, split).trim().toLowerCase(Locale.ROOT)) {
                        case "restockintervalseconds" -> restockIntervalSeconds = Long.parseLong(value);
                        case "resettimeraftermanualrestock" -> resetTimerAfterManualRestock = parseBoolean(value);
                        case "customspawnintervalseconds" -> customSpawnIntervalSeconds = Long.parseLong(value);
                        case "maxactivetraders" -> maxActiveTraders = Integer.parseInt(value);
                        case "disabletraderdespawn" -> disableTraderDespawn = parseBoolean(value);
                        case "traderdespawnseconds" -> traderDespawnSeconds = Long.parseLong(value);
                        case "legendarytraderchance" -> legendaryTraderChance = Double.parseDouble(value);
                        default -> {
                            // Unknown keys are ignored.
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                    // The value does not parse, so the setting keeps its value.
                }
            }
        } catch (IOException error) {
            SelneRel.LOGGER.warn("[SelneRel] Failed to read config.txt. Keeping the current settings.", error);
        }
    }

    public static void save() {
        StringBuilder builder = new StringBuilder("# SelneRel settings. /wtr reload reads this file again.\n\n");
        appendSetting(builder, "Seconds between automatic restocks of every trader.", "RestockIntervalSeconds", restockIntervalSeconds);
        appendSetting(builder, "Whether /wtr restocknow restarts the restock timer.", "ResetTimerAfterManualRestock", resetTimerAfterManualRestock);
        appendSetting(builder, "Seconds between automatic trader spawns.", "CustomSpawnIntervalSeconds", customSpawnIntervalSeconds);
        appendSetting(builder, "Most traders alive at once; 0 stops spawning.", "MaxActiveTraders", maxActiveTraders);
        appendSetting(builder, "Whether new traders stay forever.", "DisableTraderDespawn", disableTraderDespawn);
        appendSetting(builder, "Seconds a new trader lives when it despawns.", "TraderDespawnSeconds", traderDespawnSeconds);
        appendSetting(builder, "Chance from 0 to 1 that a spawn is the Legendary Trader; 0.03 is 3%.", "LegendaryTraderChance", legendaryTraderChance);
        WTTraderConfig.writeFile(CONFIG_PATH, builder.toString());
    }

    private static void appendSetting(StringBuilder builder, String comment, String key, Object value) {
        builder.append("# ").append(comment).append("\n").append(key).append(": ").append(value).append("\n\n");
    }

    /**
     * Only "true" and "false" parse, in any case; "yes" keeps the old value.
     */
    private static boolean parseBoolean(String value) {
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(value);
        }
        throw new IllegalArgumentException("Not a boolean: " + value);
    }
}
