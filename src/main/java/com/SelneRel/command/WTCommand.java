/*
 * Builds the /wtr command tree. The bare command and its status node show a report to any source,
 * while every other node is gated by PermissionHelper.isAllowed. Setter nodes parse their
 * argument, push the value into RestockManager, WTSpawn or WTRConfig's static fields, and then
 * call WTRConfig.save. Duration arguments go through parseDurationSeconds, which returns -1 for
 * anything it rejects, and values are shown back through formatSeconds. The reload node repeats
 * the load-then-configure order used at mod startup.
 */
package com.SelneRel.command;

import com.SelneRel.config.WTGenericTradesConfig;
import com.SelneRel.config.WTLegendaryTraderConfig;
import com.SelneRel.config.WTRConfig;
import com.SelneRel.config.WTTraderConfig;
import com.SelneRel.registry.WTRegistry;
import com.SelneRel.restock.RestockManager;
import com.SelneRel.spawn.WTSpawn;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;

public class WTCommand {
    /**
     * Each then adds a sibling literal under wtr, and requires makes Brigadier hide a node from
     * any source that fails the check, so it cannot run it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("wtr")
                        .executes(ctx -> {
                            sendStatus(ctx.getSource());
                            return 1;
                        })
                        .then(Commands.literal("restocknow")
                                .requires(PermissionHelper::isAllowed)
                                .executes(ctx -> {
                                    int count = RestockManager.restockNow(ctx.getSource().getServer());
                                    // The false flag sends the message only to the issuing source
                                    // rather than also broadcasting it to operators; the count is
                                    // reported even when it is zero.
                                    ctx.getSource().sendSuccess(() -> Component.literal("Restocked " + count + " wandering trader(s)."), false);
                                    return 1;
                                }))
                        .then(Commands.literal("spawnnow")
                                .requires(PermissionHelper::isAllowed)
                                .executes(ctx -> {
                                    boolean spawned = WTSpawn.attemptSpawn(ctx.getSource().getServer());
                                    if (spawned) {
                                        // Only a successful manual spawn restarts the custom spawn
                                        // countdown, so a failed attempt leaves the next scheduled
                                        // spawn where it was.
                                        WTSpawn.resetCustomSpawnTimer();
                                        ctx.getSource().sendSuccess(() -> Component.literal("Spawned a wandering trader."), false);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.literal("Could not spawn a wandering trader. The max active trader limit may already be reached, or no valid spawn location was found."), false);
                                    }
                                    // The result is 0 on failure, so anything reading the
                                    // command's result can tell a spawn from a miss.
                                    return spawned ? 1 : 0;
                                }))
                        .then(Commands.literal("locations")
                                .requires(PermissionHelper::isAllowed)
                                .executes(ctx -> {
                                    sendLocations(ctx.getSource());
                                    return 1;
                                }))
                        .then(Commands.literal("restockinterval")
                                .requires(PermissionHelper::isAllowed)
                                .then(Commands.argument("time", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // parseDurationSeconds yields -1 for bad input, so
                                            // this one check catches blank, non-numeric, zero and
                                            // negative values alike; "10m", for example, becomes
                                            // 600.
                                            long seconds = parseDurationSeconds(StringArgumentType.getString(ctx, "time"));
                                            if (seconds < 1L) {
                                                ctx.getSource().sendSuccess(() -> Component.literal("Invalid restock interval. Use examples like: 30s, 10m, 2h, 1d, or 300."), false);
                                                return 0;
                                            }

                                            // The reset-after-manual-restock flag is read back
                                            // from RestockManager and passed unchanged, so only
                                            // the interval changes.
                                            RestockManager.configure(seconds, RestockManager.shouldResetTimerAfterManualRestock());
                                            WTRConfig.save();
                                            ctx.getSource().sendSuccess(() -> Component.literal("Restock interval set to " + formatSeconds(seconds) + " and saved to config."), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("spawnrate")
                                .requires(PermissionHelper::isAllowed)
                                .then(Commands.argument("time", StringArgumentType.word())
                                        .executes(ctx -> {
                                            long seconds = parseDurationSeconds(StringArgumentType.getString(ctx, "time"));
                                            if (seconds < 1L) {
                                                ctx.getSource().sendSuccess(() -> Component.literal("Invalid spawnrate. Use examples like: 30m, 2h, 1d, or 300."), false);
                                                return 0;
                                            }

                                            WTSpawn.setCustomSpawnInterval(seconds);
                                            WTRConfig.save();
                                            ctx.getSource().sendSuccess(() -> Component.literal("Wandering trader spawn interval set to " + formatSeconds(seconds) + " and saved to config."), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("lifetime")
                                .requires(PermissionHelper::isAllowed)
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // Trimmed and lowercased so "Permanent" and
                                            // "PERMANENT" both match, and the same string is
                                            // parsed as a duration if it is not the keyword.
                                            String value = StringArgumentType.getString(ctx, "value").trim().toLowerCase();

                                            if (value.equals("permanent")) {
                                                // Permanent only sets the flag and leaves
                                                // traderDespawnSeconds at its old value; a later
                                                // duration overwrites that value and clears the
                                                // flag.
                                                WTRConfig.disableTraderDespawn = true;
                                                WTRConfig.save();
                                                ctx.getSource().sendSuccess(() -> Component.literal("Trader lifetime set to Permanent and saved to config."), false);
                                                return 1;
                                            }

                                            long seconds = parseDurationSeconds(value);
                                            if (seconds < 1L) {
                                                ctx.getSource().sendSuccess(() -> Component.literal("Invalid lifetime value. Use permanent, 100s, 30m, 2h, or 1d."), false);
                                                return 0;
                                            }

                                            // A duration clears the permanent flag, so the
                                            // lifetime shown in the status report switches from
                                            // Permanent back to a time.
                                            WTRConfig.disableTraderDespawn = false;
                                            WTRConfig.traderDespawnSeconds = seconds;
                                            WTRConfig.save();
                                            ctx.getSource().sendSuccess(() -> Component.literal("Trader lifetime set to " + formatSeconds(seconds) + " and saved to config."), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("maxtraders")
                                .requires(PermissionHelper::isAllowed)
                                .then(Commands.argument("count", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            int count = IntegerArgumentType.getInteger(ctx, "count");
                                            WTSpawn.setMaxActiveTraders(count);
                                            WTRConfig.save();
                                            ctx.getSource().sendSuccess(() -> Component.literal("Maximum active wandering traders set to " + count + " and saved to config."), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("reload")
                                .requires(PermissionHelper::isAllowed)
                                .executes(ctx -> {
                                    // Same order as startup: all four configs load first, then the
                                    // restock and spawn managers are reconfigured from the
                                    // reloaded fields.
                                    WTRConfig.load();
                                    WTTraderConfig.load();
                                    WTGenericTradesConfig.load();
                                    WTLegendaryTraderConfig.load();
                                    RestockManager.configure(WTRConfig.restockIntervalSeconds, WTRConfig.resetTimerAfterManualRestock);
                                    WTSpawn.applyConfig();
                                    ctx.getSource().sendSuccess(() -> Component.literal("Wandering Trader Reborn config, traders, generic trades, and legendary trader reloaded."), false);
                                    return 1;
                                }))
                        .then(Commands.literal("status")
                                .executes(ctx -> {
                                    sendStatus(ctx.getSource());
                                    return 1;
                                }))
        );
    }

    /**
     * Sends a bold header, then one line per trader that WTRegistry.forEach yields (name, colored
     * dimension, green block coordinates), then a total.
     */
    private static void sendLocations(CommandSourceStack source) {
        MinecraftServer server = source.getServer();

        source.sendSuccess(() -> Component.literal("Wandering Trader Locations").withStyle(style -> style.withBold(true)), false);

        // A lambda cannot assign a captured local, so the running count lives in a one-element
        // array that the callback increments.
        int[] count = new int[]{0};
        WTRegistry.forEach(server, trader -> {
            count[0]++;

            MutableComponent line = Component.literal(getTraderName(trader) + " | ")
                    .append(Component.literal(getDimensionName(trader))
                            .withStyle(getDimensionFormatting(trader)))
                    .append(Component.literal(" | "))
                    .append(Component.literal(
                            trader.blockPosition().getX()
                                    + " "
                                    + trader.blockPosition().getY()
                                    + " "
                                    + trader.blockPosition().getZ())
                            .withStyle(ChatFormatting.GREEN));

            // sendSuccess takes a supplier, and line is effectively final, so the lambda can
            // capture it.
            source.sendSuccess(() -> line, false);
        });

        // With no traders the player still gets the header, this notice and a total of 0.
        if (count[0] == 0) {
            source.sendSuccess(() -> Component.literal("No loaded wandering traders found."), false);
        }

        source.sendSuccess(() -> Component.literal("Total Traders: " + count[0]), false);
    }

    /**
     * Falls back to the default label for a null trader, a trader with no custom name, or a custom
     * name whose text is blank.
     */
    private static String getTraderName(WanderingTrader trader) {
        if (trader == null) {
            return "Wandering Trader";
        }

        Component name = trader.getCustomName();
        if (name == null) {
            return "Wandering Trader";
        }

        String text = name.getString();
        return text == null || text.isBlank() ? "Wandering Trader" : text;
    }

    /**
     * Matches on the dimension key's string form by substring, testing overworld first, then
     * nether, then end. A key containing "the_nether" therefore gives Nether, and a key matching
     * none of the three is shown as its raw string.
     */
    private static String getDimensionName(WanderingTrader trader) {
        if (trader == null || !(trader.level() instanceof ServerLevel level)) {
            return "Unknown";
        }

        String dimension = level.dimension().toString();
        if (dimension.contains("overworld")) {
            return "Overworld";
        }
        if (dimension.contains("the_nether") || dimension.contains("nether")) {
            return "Nether";
        }
        if (dimension.contains("the_end") || dimension.contains("end")) {
            return "End";
        }

        return dimension;
    }

    /**
     * Uses the same substring tests as getDimensionName but with no overworld branch: nether is
     * red, end is dark purple, and anything else, including a non-server level, is white.
     */
    private static ChatFormatting getDimensionFormatting(WanderingTrader trader) {
        if (trader == null || !(trader.level() instanceof ServerLevel level)) {
            return ChatFormatting.WHITE;
        }

        String dimension = level.dimension().toString();
        if (dimension.contains("the_nether") || dimension.contains("nether")) {
            return ChatFormatting.RED;
        }
        if (dimension.contains("the_end") || dimension.contains("end")) {
            return ChatFormatting.DARK_PURPLE;
        }

        return ChatFormatting.WHITE;
    }

    /**
     * Builds one multi-line message from the live timers and config fields, so it reflects any
     * setter or reload run just before it.
     */
    private static void sendStatus(CommandSourceStack source) {
        MinecraftServer server = source.getServer();

        // Ticks are converted at 20 per second with integer division, which rounds down; 59 ticks
        // remaining shows as 2s.
        long remainingSeconds = RestockManager.getTicksRemaining() / 20L;
        long intervalSeconds = RestockManager.getIntervalSeconds();
        long spawnRemainingSeconds = WTSpawn.getCustomSpawnSecondsRemaining();
        // Shows the active count over the maximum, for example "2 / 3".
        String maxTraderText = WTSpawn.countActiveTraders(server) + " / " + WTSpawn.getMaxActiveTraders();
        String lifetimeText = WTRConfig.disableTraderDespawn
                ? "Permanent"
                : formatSeconds(WTRConfig.traderDespawnSeconds);

        // The legendary chance is treated as a fraction and printed as a percentage with two
        // decimals, so 0.05 shows as 5.00%.
        source.sendSuccess(() -> Component.empty()
                .append(Component.literal("Wandering Trader Reborn Status\n").withStyle(style -> style.withBold(true)))
                .append(Component.literal("Restock interval: "))
                .append(Component.literal(formatSeconds(intervalSeconds)).withStyle(ChatFormatting.GREEN))
                .append(Component.literal("\nNext restock in: "))
                .append(Component.literal(formatSeconds(remainingSeconds)).withStyle(ChatFormatting.GREEN))
                .append(Component.literal("\nSpawn interval: "))
                .append(Component.literal(formatSeconds(WTSpawn.getCustomSpawnIntervalSeconds())).withStyle(ChatFormatting.GREEN))
                .append(Component.literal("\nNext trader spawns in: "))
                .append(Component.literal(formatSeconds(spawnRemainingSeconds)).withStyle(ChatFormatting.GREEN))
                .append(Component.literal("\nMax Traders: "))
                .append(Component.literal(maxTraderText).withStyle(ChatFormatting.GREEN))
                .append(Component.literal("\nTrader lifetime: "))
                .append(Component.literal(lifetimeText).withStyle(ChatFormatting.GREEN))
                .append(Component.literal("\nLegendary Trader chance: "))
                .append(Component.literal(String.format("%.2f%%", WTRConfig.legendaryTraderChance * 100.0)).withStyle(ChatFormatting.GREEN)),
                false);
    }

    /**
     * Strips at most one trailing unit letter (s, m, h or d) and multiplies by its seconds; a bare
     * number counts as seconds. "2h" gives 2 × 3600 = 7200 and "300" gives 300, while "0m", "-5",
     * "1.5h", "xm" and a lone "m" all return -1.
     */
    private static long parseDurationSeconds(String input) {
        if (input == null) {
            return -1L;
        }

        String value = input.trim().toLowerCase();
        if (value.isEmpty()) {
            return -1L;
        }

        long multiplier = 1L;

        // Only the last character is checked, so "10ms" loses its s, leaves "10m" to parse, and
        // returns -1.
        if (value.endsWith("s")) {
            multiplier = 1L;
            value = value.substring(0, value.length() - 1);
        } else if (value.endsWith("m")) {
            multiplier = 60L;
            value = value.substring(0, value.length() - 1);
        } else if (value.endsWith("h")) {
            multiplier = 3600L;
            value = value.substring(0, value.length() - 1);
        } else if (value.endsWith("d")) {
            multiplier = 86400L;
            value = value.substring(0, value.length() - 1);
        }

        try {
            long amount = Long.parseLong(value);
            // Zero and negative amounts are rejected here, so every accepted duration is at least
            // one second.
            if (amount < 1L) {
                return -1L;
            }
            return amount * multiplier;
        } catch (NumberFormatException ignored) {
            return -1L;
        }
    }

    /**
     * Splits the total into days, hours, minutes and seconds and drops the zero parts. 90061 gives
     * "1d 1h 1m 1s", and 3600 gives "1h".
     */
    private static String formatSeconds(long totalSeconds) {
        // Negative values print as unknown rather than as a signed duration.
        if (totalSeconds < 0L) {
            return "unknown";
        }

        if (totalSeconds == 0L) {
            return "0s";
        }

        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        // Minutes come from the remainder after whole hours, so 3661 yields 61 here and then 1
        // minute rather than 61.
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        StringBuilder result = new StringBuilder();
        if (days > 0L) {
            result.append(days).append("d ");
        }
        if (hours > 0L) {
            result.append(hours).append("h ");
        }
        if (minutes > 0L) {
            result.append(minutes).append("m ");
        }
        // Seconds appear when they are nonzero, or when no larger unit was added, so the result is
        // never empty.
        if (seconds > 0L || result.length() == 0) {
            result.append(seconds).append("s");
        }

        // trim drops the trailing space left when the last unit written is not seconds, so "2h "
        // becomes "2h".
        return result.toString().trim();
    }
}
