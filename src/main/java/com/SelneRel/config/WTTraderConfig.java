/*
 * Loads, saves and picks normal trader definitions kept in a plain-text traders.txt inside the
 * config folder. load reads the file through parseTraderFile and falls back to a built-in default
 * list, written back through save, when the file is missing, yields no usable trader or throws.
 * The current list lives in a static field shared by load, save and pickNormalTrader. save turns
 * it into text with toText, appendTraders and appendTrades, using the same keys the parser reads.
 * pickNormalTrader keeps traders that have at least one trade, sorts them by name and picks one at
 * random; if load has not run, the empty field is replaced by the defaults in memory only.
 */
package com.SelneRel.config;

import com.SelneRel.SelneRel;
import com.SelneRel.trade.WTTradeConfig;
import com.SelneRel.trade.WTTraderDefinition;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class WTTraderConfig {
    private static final Path TRADERS_PATH = WTRConfig.CONFIG_DIR.resolve("traders.txt");
    /**
     * Shared and unseeded, so the trader picked for the same list differs from run to run.
     */
    private static final Random RANDOM = new Random();

    /**
     * Always replaced as a whole rather than edited in place; it starts empty, which makes
     * pickNormalTrader fall back to the defaults if called before load.
     */
    private static List<WTTraderDefinition> traders = new ArrayList<>();

    private WTTraderConfig() {
    }

    public static void load() {
        if (!Files.exists(TRADERS_PATH)) {
            traders = createDefaultTraders();
            save();
            return;
        }

        try {
            List<WTTraderDefinition> loaded = parseTraderFile(Files.readAllLines(TRADERS_PATH));
            // A file that parses to nothing, such as one holding only comments or only Item lines
            // with no Trader line, is handled like a missing file and overwritten with the
            // defaults.
            if (loaded.isEmpty()) {
                traders = createDefaultTraders();
                save();
            } else {
                traders = loaded;
            }
        } catch (Throwable error) {
            SelneRel.LOGGER.warn("[SelneRel] Failed to load traders.txt. Rewriting defaults.", error);
            traders = createDefaultTraders();
            save();
        }
    }

    /**
     * The file is regenerated entirely from the list, so any comments or unknown keys the user
     * wrote are not kept.
     */
    public static void save() {
        writeFile(TRADERS_PATH, toText(traders));
    }

    /**
     * Creates the config folder as needed; a failed write logs and leaves the old file.
     */
    static void writeFile(Path path, String text) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, text);
        } catch (IOException error) {
            SelneRel.LOGGER.warn("[SelneRel] Failed to save {}.", path.getFileName(), error);
        }
    }

    public static WTTraderDefinition pickNormalTrader() {
        List<WTTraderDefinition> normalTraders = getNormalTraders();
        // Falling back here assigns the defaults to the shared field but does not save them; the
        // default list always holds 13 traders, each with trades, so the list below is never
        // empty.
        if (normalTraders.isEmpty()) {
            traders = createDefaultTraders();
            normalTraders = getNormalTraders();
        }

        // nextInt returns a value in [0, size), so with 13 traders each index from 0 to 12 is
        // equally likely.
        return normalTraders.get(RANDOM.nextInt(normalTraders.size()));
    }

    private static List<WTTraderDefinition> getNormalTraders() {
        List<WTTraderDefinition> result = new ArrayList<>();
        for (WTTraderDefinition trader : traders) {
            if (trader == null || trader.trades == null || trader.trades.isEmpty()) {
                continue;
            }

            result.add(trader);
        }
        // Sorting by name makes the index order independent of file order; a null name sorts as an
        // empty string, ahead of every other name.
        result.sort(Comparator.comparing(trader -> trader.name == null ? "" : trader.name));
        return result;
    }

    /**
     * Works as a line-by-line state machine: a Trader line opens a new trader, an Item line opens
     * a new trade on it, and the Quantity, BuyWith, Price and MaxTrades lines fill in the most
     * recently opened trade.
     */
    static List<WTTraderDefinition> parseTraderFile(List<String> lines) {
        List<WTTraderDefinition> result = new ArrayList<>();
        WTTraderDefinition currentTrader = null;
        WTTradeConfig currentTrade = null;

        for (String rawLine : lines) {
            // Everything from the first '#' on is dropped, so a '#' inside a value also cuts the
            // value short.
            String line = cleanLine(rawLine);
            if (line.isBlank()) {
                continue;
            }

            // Only the first colon splits the line, which keeps namespaced ids whole: "Item:
            // create:andesite_alloy" gives key "Item" and value "create:andesite_alloy".
            int split = line.indexOf(':');
            if (split < 0) {
                continue;
            }

            String key = line.substring(0, split).trim();
            String value = line.substring(split + 1).trim();
            // A line such as "Trader:" with no name is skipped rather than starting a trader, so
            // the Item lines under it attach to the previous trader.
            if (key.isBlank() || value.isBlank()) {
                continue;
            }

            // Keys are matched case-insensitively with the root locale, so "BuyWith", "buywith"
            // and "BUYWITH" all match.
            switch (key.toLowerCase(Locale.ROOT)) {
                case "trader" -> {
                    currentTrader = new WTTraderDefinition();
                    currentTrader.name = value;
                    currentTrader.id = createId(value);
                    currentTrader.trades = new ArrayList<>();
                    result.add(currentTrader);
                    // Clearing the current trade keeps any Quantity or Price lines that come
                    // before the new trader's first Item from changing the previous trader's last
                    // trade.
                    currentTrade = null;
                }
                case "item" -> {
                    if (currentTrader == null) {
                        // This continue moves on to the next line of the file; an Item before any
                        // Trader line is dropped.
                        continue;
                    }

                    currentTrade = new WTTradeConfig();
                    currentTrade.resultItem = WTTradeConfig.normalizeItemId(value);
                    currentTrader.trades.add(currentTrade);
                }
                case "quantity" -> {
                    if (currentTrade != null) {
                        // Values are clamped to at least 1 and fall back to 1 when they are not
                        // numbers, so "0", "-5" and "abc" all become 1.
                        currentTrade.resultCount = parseInt(value, 1);
                    }
                }
                case "buywith" -> {
                    if (currentTrade != null) {
                        currentTrade.costItem = WTTradeConfig.normalizeItemId(value);
                    }
                }
                case "price" -> {
                    if (currentTrade != null) {
                        currentTrade.costCount = parseInt(value, 1);
                    }
                }
                case "maxtrades" -> {
                    if (currentTrade != null) {
                        // 12 is used only when the value can't be parsed; "0" still becomes 1
                        // through the clamp.
                        currentTrade.maxUses = parseInt(value, 12);
                    }
                }
                default -> {
                    // Unknown keys are ignored.
                }
            }
        }

        // Removes traders that ended up with no trades, such as a Trader line followed only by
        // comments or by keys other than Item.
        result.removeIf(trader -> trader == null
                || trader.name == null
                || trader.name.isBlank()
                || trader.trades == null
                || trader.trades.isEmpty());

        // Ids come from the name alone, so two traders with equal names get equal ids. For
        // example, two "Deep Delver" entries both get "deep_delver".
        for (WTTraderDefinition trader : result) {
            trader.id = createId(trader.name);
        }

        return result;
    }

    /**
     * Puts fixed header comments ahead of the trader entries; cleanLine turns those lines into
     * blanks, so the header never reaches the parser.
     */
    private static String toText(List<WTTraderDefinition> traderList) {
        StringBuilder builder = new StringBuilder();
        builder.append("# Wandering Trader Reborn Traders\n");
        builder.append("# This file controls normal traders only.\n");
        builder.append("# The Legendary Trader is configured separately in legendary_trader.txt.\n");
        builder.append("# Each normal trader can have any number of possible trades.\n");
        builder.append("# When a normal trader spawns, 4 random trades are selected from that trader's full pool.\n");
        builder.append("# Generic trades are configured in generic_trades.txt.\n");
        builder.append("# Use full item IDs for modded item support. Example: create:andesite_alloy\n\n");
        appendTraders(builder, traderList);
        return builder.toString();
    }

    /**
     * Writes each trader as a Trader line followed by its trades, in the keys parseTraderFile reads.
     */
    static void appendTraders(StringBuilder builder, List<WTTraderDefinition> traderList) {
        for (WTTraderDefinition trader : traderList) {
            if (trader == null) {
                continue;
            }

            // A blank or null name is written as "Wandering Trader" so that the Trader line is not
            // skipped when the file is read back.
            builder.append("Trader: ").append(nonBlank(trader.name, "Wandering Trader")).append("\n\n");

            if (trader.trades != null) {
                appendTrades(builder, trader.trades);
            }

            // The extra blank line after each trader's trades only separates entries for
            // readability; the parser ignores it.
            builder.append("\n");
        }
    }

    static void appendTrades(StringBuilder builder, List<WTTradeConfig> trades) {
        for (WTTradeConfig trade : trades) {
            if (trade == null) {
                continue;
            }

            // Every trade is written with all five keys; the fallback ids and the minimum of 1
            // match what parseTraderFile accepts, so saving and then loading gives the same
            // values.
            builder.append("    Item: ").append(nonBlank(trade.resultItem, "minecraft:dirt")).append("\n");
            builder.append("    Quantity: ").append(Math.max(1, trade.resultCount)).append("\n");
            builder.append("    BuyWith: ").append(nonBlank(trade.costItem, "minecraft:emerald")).append("\n");
            builder.append("    Price: ").append(Math.max(1, trade.costCount)).append("\n");
            builder.append("    MaxTrades: ").append(Math.max(1, trade.maxUses)).append("\n\n");
        }
    }

    /**
     * Builds 13 themed traders, each with eight emerald-priced trades, through trade and
     * createTrader.
     */
    private static List<WTTraderDefinition> createDefaultTraders() {
        List<WTTraderDefinition> defaults = new ArrayList<>();

        defaults.add(createTrader("Bee Keeper", List.of(
                trade(14, "minecraft:bee_nest", 1),
                trade(5, "minecraft:beehive", 1),
                trade(16, "minecraft:bee_spawn_egg", 1),
                trade(4, "minecraft:honey_block", 4),
                trade(4, "minecraft:honeycomb_block", 4),
                trade(1, "minecraft:glass_bottle", 8),
                trade(3, "minecraft:honey_bottle", 4),
                trade(4, "minecraft:flowering_azalea", 2)
        )));

        defaults.add(createTrader("Taiga Outfitter", List.of(
                trade(2, "minecraft:podzol", 8),
                trade(3, "minecraft:mossy_stone_bricks", 12),
                trade(3, "minecraft:campfire", 1),
                trade(18, "minecraft:wolf_armor", 1),
                trade(18, "minecraft:wolf_spawn_egg", 1),
                trade(2, "minecraft:sweet_berries", 12),
                trade(3, "minecraft:spruce_sapling", 8),
                trade(3, "minecraft:moss_block", 8)
        )));

        defaults.add(createTrader("Arctic Merchant", List.of(
                trade(8, "minecraft:blue_ice", 1),
                trade(5, "minecraft:powder_snow_bucket", 1),
                trade(5, "minecraft:packed_ice", 4),
                trade(18, "minecraft:polar_bear_spawn_egg", 1),
                trade(2, "minecraft:snow_block", 16),
                trade(2, "minecraft:white_wool", 16),
                trade(3, "minecraft:ice", 8),
                trade(16, "minecraft:goat_horn", 1)
        )));

        defaults.add(createTrader("Jungle Scout", List.of(
                trade(3, "minecraft:jungle_sapling", 6),
                trade(16, "minecraft:parrot_spawn_egg", 1),
                trade(3, "minecraft:mossy_cobblestone", 16),
                trade(3, "minecraft:vine", 8),
                trade(2, "minecraft:bamboo", 16),
                trade(2, "minecraft:melon_seeds", 8),
                trade(2, "minecraft:cocoa_beans", 12),
                trade(16, "minecraft:ocelot_spawn_egg", 1)
        )));

        defaults.add(createTrader("Marsh Merchant", List.of(
                trade(4, "minecraft:slime_ball", 4),
                trade(3, "minecraft:mangrove_propagule", 8),
                trade(3, "minecraft:mangrove_roots", 8),
                trade(3, "minecraft:packed_mud", 12),
                trade(4, "minecraft:mud_bricks", 16),
                trade(14, "minecraft:frog_spawn_egg", 1),
                trade(3, "minecraft:lily_pad", 6),
                trade(2, "minecraft:mud", 16)
        )));

        defaults.add(createTrader("Mariner", List.of(
                trade(8, "minecraft:nautilus_shell", 1),
                trade(8, "minecraft:sea_lantern", 4),
                trade(24, "minecraft:sponge", 1),
                trade(5, "minecraft:tube_coral_block", 4),
                trade(3, "minecraft:brain_coral", 8),
                trade(3, "minecraft:tube_coral", 8),
                trade(16, "minecraft:turtle_spawn_egg", 1),
                trade(4, "minecraft:sea_pickle", 4)
        )));

        defaults.add(createTrader("Spore Sage", List.of(
                trade(8, "minecraft:mycelium", 8),
                trade(3, "minecraft:brown_mushroom_block", 8),
                trade(3, "minecraft:suspicious_stew", 2),
                trade(20, "minecraft:mooshroom_spawn_egg", 1),
                trade(2, "minecraft:red_mushroom", 8),
                trade(2, "minecraft:brown_mushroom", 8),
                trade(4, "minecraft:fermented_spider_eye", 2),
                trade(6, "minecraft:shroomlight", 4)
        )));

        defaults.add(createTrader("Petalkeeper", List.of(
                trade(3, "minecraft:cherry_sapling", 6),
                trade(2, "minecraft:pink_petals", 8),
                trade(16, "minecraft:bee_spawn_egg", 1),
                trade(4, "minecraft:flowering_azalea", 2),
                trade(2, "minecraft:pink_dye", 8),
                trade(3, "minecraft:lilac", 4),
                trade(3, "minecraft:peony", 4),
                trade(3, "minecraft:rose_bush", 4)
        )));

        defaults.add(createTrader("Deep Delver", List.of(
                trade(8, "minecraft:gold_ingot", 4),
                trade(4, "minecraft:amethyst_shard", 4),
                trade(20, "minecraft:diamond", 1),
                trade(18, "minecraft:echo_shard", 1),
                trade(20, "minecraft:axolotl_bucket", 1),
                trade(3, "minecraft:glow_lichen", 8),
                trade(8, "minecraft:amethyst_block", 4),
                trade(18, "minecraft:raw_gold_block", 1)
        )));

        defaults.add(createTrader("Undergrowth Merchant", List.of(
                trade(4, "minecraft:flowering_azalea", 2),
                trade(6, "minecraft:spore_blossom", 1),
                trade(2, "minecraft:glow_berries", 8),
                trade(3, "minecraft:big_dripleaf", 4),
                trade(3, "minecraft:small_dripleaf", 4),
                trade(2, "minecraft:hanging_roots", 8),
                trade(3, "minecraft:moss_block", 8),
                trade(2, "minecraft:moss_carpet", 12)
        )));

        defaults.add(createTrader("Deep Dark Delver", List.of(
                trade(4, "minecraft:sculk", 4),
                trade(3, "minecraft:sculk_vein", 8),
                trade(12, "minecraft:sculk_sensor", 1),
                trade(14, "minecraft:echo_shard", 1),
                trade(12, "minecraft:sculk_catalyst", 1),
                trade(18, "minecraft:sculk_shrieker", 1),
                trade(32, "minecraft:reinforced_deepslate", 1),
                trade(18, "minecraft:calibrated_sculk_sensor", 1)
        )));

        defaults.add(createTrader("Infernal Wanderer", List.of(
                trade(4, "minecraft:nether_wart", 8),
                trade(3, "minecraft:warped_fungus", 4),
                trade(10, "minecraft:blaze_rod", 2),
                trade(4, "minecraft:magma_block", 8),
                trade(4, "minecraft:quartz", 8),
                trade(6, "minecraft:soul_lantern", 4),
                trade(36, "minecraft:lodestone", 1),
                trade(14, "minecraft:strider_spawn_egg", 1)
        )));

        defaults.add(createTrader("Void Explorer", List.of(
                trade(16, "minecraft:shulker_shell", 1),
                trade(32, "minecraft:shulker_box", 1),
                trade(12, "minecraft:dragon_breath", 1),
                trade(8, "minecraft:end_rod", 4),
                trade(8, "minecraft:chorus_flower", 2),
                trade(5, "minecraft:purpur_block", 12),
                trade(3, "minecraft:chorus_fruit", 8),
                trade(4, "minecraft:end_stone", 16)
        )));

        // The traders are built in no particular order, so they are sorted by name here to match
        // the order getNormalTraders uses.
        defaults.sort(Comparator.comparing(trader -> trader.name == null ? "" : trader.name));
        return defaults;
    }

    static WTTraderDefinition createTrader(String name, List<WTTradeConfig> trades) {
        // The id comes from the name alone, e.g. "Spore Sage" becomes "spore_sage".
        return createTrader(name, trades, createId(name));
    }

    private static WTTraderDefinition createTrader(String name, List<WTTradeConfig> trades, String id) {
        return new WTTraderDefinition(
                id,
                name,
                new ArrayList<>(trades)
        );
    }

    /**
     * The cost comes first and the result second, the reverse of the constructor's order; trades
     * built here get 12 max uses.
     */
    static WTTradeConfig trade(int emeraldCost, String resultItem, int resultCount) {
        return trade(emeraldCost, resultItem, resultCount, 12);
    }

    static WTTradeConfig trade(int emeraldCost, String resultItem, int resultCount, int maxUses) {
        // The arguments go in the order cost item, cost count, result item, result count, max
        // uses; each count is clamped to at least 1, so trade(0, "minecraft:ice", 0) costs 1
        // emerald for 1 ice.
        return new WTTradeConfig(
                "minecraft:emerald",
                Math.max(1, emeraldCost),
                resultItem,
                Math.max(1, resultCount),
                Math.max(1, maxUses)
        );
    }

    /**
     * Lowercases the trimmed name, turns each run of characters other than a-z and 0-9 into one
     * underscore, then strips leading and trailing underscores. "Café & Co." becomes "caf_co_" and
     * then "caf_co"; "!!!" becomes "_", then empty, then "trader".
     */
    private static String createId(String name) {
        if (name == null || name.isBlank()) {
            return "trader";
        }

        String value = name.trim()
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_");

        value = value.replaceAll("^_+", "").replaceAll("_+$", "");
        return value.isBlank() ? "trader" : value;
    }

    /**
     * Null lines become empty, so callers can treat them as blank lines.
     */
    static String cleanLine(String line) {
        if (line == null) {
            return "";
        }

        int comment = line.indexOf('#');
        if (comment >= 0) {
            line = line.substring(0, comment);
        }

        return line.trim();
    }

    /**
     * Anything Integer.parseInt rejects, including values past the int range such as
     * "99999999999", returns the fallback; numbers that do parse are raised to at least 1.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(value.trim()));
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Used when writing, so that missing names or ids still produce lines the parser accepts.
     */
    private static String nonBlank(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }
}
