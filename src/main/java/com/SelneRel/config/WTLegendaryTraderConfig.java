/*
 * Holds the Legendary Trader definition that callers read through getLegendaryTrader, filled from
 * legendary_trader.txt by load. Reading and writing go through WTTraderConfig's parser and writer,
 * so the file uses traders.txt's form. A missing file, a file that yields no trader, or a failed
 * load all end the same way: the built-in default replaces the current trader and is written back
 * to disk.
 */
package com.SelneRel.config;

import com.SelneRel.SelneRel;
import com.SelneRel.trade.WTTraderDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The Legendary Trader, read from the one Trader block of legendary_trader.txt. Besides three
 * max-level enchanted books it offers three random trades from this pool.
 */
public final class WTLegendaryTraderConfig {
    private static final Path LEGENDARY_TRADER_PATH = WTRConfig.CONFIG_DIR.resolve("legendary_trader.txt");

    /**
     * Set to the default when the class initialises, so getLegendaryTrader has a trader to return
     * even before load is first called.
     */
    private static WTTraderDefinition legendaryTrader = createDefaultTrader();

    private WTLegendaryTraderConfig() {
    }

    /**
     * A missing file, or one with no usable trader, is written with the default. Only the first
     * trader counts.
     */
    public static void load() {
        // Any Throwable from reading or parsing is caught and logged, and control then falls
        // through to the default rewrite below, so a file that fails to load is overwritten rather
        // than kept.
        try {
            if (Files.exists(LEGENDARY_TRADER_PATH)) {
                List<WTTraderDefinition> loaded = WTTraderConfig.parseTraderFile(Files.readAllLines(LEGENDARY_TRADER_PATH));
                // A parse that yields no traders is treated like a missing file. Examples are a
                // file of comments only, or one whose Item lines come before any Trader line.
                if (!loaded.isEmpty()) {
                    legendaryTrader = loaded.get(0);
                    return;
                }
            }
        } catch (Throwable error) {
            SelneRel.LOGGER.warn("[SelneRel] Failed to load legendary_trader.txt. Rewriting the default.", error);
        }

        // Reached only when no trader was taken from the file. It also discards any trader loaded
        // by an earlier call.
        legendaryTrader = createDefaultTrader();
        StringBuilder builder = new StringBuilder();
        builder.append("# The Legendary Trader spawns at LegendaryTraderChance in config.txt.\n");
        builder.append("# It offers 3 max-level enchanted books and 3 random trades from this pool.\n");
        builder.append("# Same keys as traders.txt; only the first Trader block is used.\n\n");
        WTTraderConfig.appendTraders(builder, List.of(legendaryTrader));
        WTTraderConfig.writeFile(LEGENDARY_TRADER_PATH, builder.toString());
    }

    public static WTTraderDefinition getLegendaryTrader() {
        return legendaryTrader;
    }

    private static WTTraderDefinition createDefaultTrader() {
        // The default pool of eight trades. These calls pass four arguments, while the generic
        // defaults pass three, so WTTraderConfig.trade is called in both forms.
        return WTTraderConfig.createTrader("Legendary Trader", List.of(
                WTTraderConfig.trade(48, "minecraft:totem_of_undying", 1, 1),
                WTTraderConfig.trade(64, "minecraft:elytra", 1, 1),
                WTTraderConfig.trade(64, "minecraft:nether_star", 1, 1),
                WTTraderConfig.trade(32, "minecraft:enchanted_golden_apple", 1, 2),
                WTTraderConfig.trade(32, "minecraft:heart_of_the_sea", 1, 2),
                WTTraderConfig.trade(40, "minecraft:trident", 1, 1),
                WTTraderConfig.trade(48, "minecraft:netherite_ingot", 1, 2),
                WTTraderConfig.trade(64, "minecraft:heavy_core", 1, 1)
        ));
    }
}
