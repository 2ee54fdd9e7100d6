package com.SelneRel.config;

import com.SelneRel.SelneRel;
import com.SelneRel.trade.WTTradeConfig;
import com.SelneRel.trade.WTTraderDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The trades every normal trader offers after its own four, read from generic_trades.txt.
 */
public final class WTGenericTradesConfig {
    private static final Path GENERIC_TRADES_PATH = WTRConfig.CONFIG_DIR.resolve("generic_trades.txt");

    private static List<WTTradeConfig> trades = new ArrayList<>();

    private WTGenericTradesConfig() {
    }

    /**
     * A missing file is written with the defaults. An existing file is taken as it is, so an empty
     * one means no generic trades.
     */
    public static void load() {
        if (!Files.exists(GENERIC_TRADES_PATH)) {
            trades = createDefaultTrades();
            save();
            return;
        }

        try {
            // The file holds Item blocks with no Trader line, so one is put in front for the
            // parser, which skips Item lines that have no trader.
            List<String> lines = new ArrayList<>();
            lines.add("Trader: Generic Trades");
            lines.addAll(Files.readAllLines(GENERIC_TRADES_PATH));

            List<WTTradeConfig> loaded = new ArrayList<>();
            for (WTTraderDefinition trader : WTTraderConfig.parseTraderFile(lines)) {
                loaded.addAll(trader.trades);
            }
            trades = loaded;
        } catch (Throwable error) {
            SelneRel.LOGGER.warn("[SelneRel] Failed to load generic_trades.txt. Keeping the current generic trades.", error);
        }
    }

    public static List<WTTradeConfig> getTradesForNormalTrader() {
        return trades;
    }

    private static void save() {
        StringBuilder builder = new StringBuilder();
        builder.append("# Generic trades: every normal trader offers all of these after its own 4 trades.\n");
        builder.append("# The Legendary Trader does not offer them.\n");
        builder.append("# Same keys as traders.txt, without Trader lines. An empty file means no generic trades.\n\n");
        WTTraderConfig.appendTrades(builder, trades);
        WTTraderConfig.writeFile(GENERIC_TRADES_PATH, builder.toString());
    }

    private static List<WTTradeConfig> createDefaultTrades() {
        return new ArrayList<>(List.of(
                WTTraderConfig.trade(1, "minecraft:torch", 16),
                WTTraderConfig.trade(2, "minecraft:bread", 6),
                WTTraderConfig.trade(4, "minecraft:lead", 1),
                WTTraderConfig.trade(20, "minecraft:name_tag", 1)
        ));
    }
}
