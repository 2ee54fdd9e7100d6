/*
 * Counts down a restock timer in ticks, at 20 per configured second, and when it expires resets
 * the trade uses of every trader that `WTRegistry` still finds alive. `configure` sets the
 * interval, mirrors it into `WTRConfig` and restarts the countdown. `restockNow` restocks at once
 * and restarts the countdown only when the manual-reset flag is on.
 */
package com.SelneRel.restock;

import com.SelneRel.config.WTRConfig;
import com.SelneRel.registry.WTRegistry;

import java.lang.reflect.Method;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Handles SelneRel restock timing and attempts to restock active traders.
 */
public final class RestockManager {

    /**
     * The default is six hours, 21600 seconds, which gives 432000 ticks on the countdown below.
     */
    private static long intervalSeconds = 6L * 60L * 60L;
    private static boolean resetTimerAfterManualRestock = false;

    private static long ticksRemaining = intervalSeconds * 20L;

    private RestockManager() {
    }

    public static void configure(long seconds, boolean resetAfterManualRestock) {
        // Zero or negative input is raised to 1 second, so the countdown is at least 20 ticks.
        intervalSeconds = Math.max(1L, seconds);
        resetTimerAfterManualRestock = resetAfterManualRestock;

        WTRConfig.restockIntervalSeconds = intervalSeconds;
        WTRConfig.resetTimerAfterManualRestock = resetTimerAfterManualRestock;

        resetTimer();
    }

    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // Each call counts as one tick, so the timer only advances while the server is ticking.
        ticksRemaining--;

        if (ticksRemaining <= 0L) {
            restockAll(server);
            resetTimer();
        }
    }

    public static int restockNow(MinecraftServer server) {
        int count = restockAll(server);

        if (resetTimerAfterManualRestock) {
            resetTimer();
        }

        return count;
    }

    public static long getTicksRemaining() {
        // The countdown can reach zero or below before it resets, so it is clamped for display.
        return Math.max(0L, ticksRemaining);
    }

    public static long getIntervalSeconds() {
        return intervalSeconds;
    }

    public static boolean shouldResetTimerAfterManualRestock() {
        return resetTimerAfterManualRestock;
    }

    private static int restockAll(MinecraftServer server) {
        if (server == null) {
            return 0;
        }

        // A one-element array lets the lambda increment the count, which a local int would not
        // allow.
        int[] count = {0};

        WTRegistry.forEach(server, trader -> {
            restockTrader(trader);
            // Every trader handed over is counted, whether or not its offers were actually reset.
            count[0]++;
        });

        return count[0];
    }

    private static void resetTimer() {
        ticksRemaining = intervalSeconds * 20L;
    }

    private static void restockTrader(WanderingTrader trader) {
        if (trader == null) {
            return;
        }

        MerchantOffers offers = trader.getOffers();

        for (MerchantOffer offer : offers) {
            resetOfferUses(offer);
        }
    }

    private static void resetOfferUses(MerchantOffer offer) {
        if (offer == null) {
            return;
        }

        // The public no-argument `resetUses` is looked up by name. Any failure is swallowed, so
        // that offer simply keeps its used count.
        try {
            Method method = offer.getClass().getMethod("resetUses");
            method.setAccessible(true);
            method.invoke(offer);
        } catch (Throwable ignored) {
        }
    }
}
