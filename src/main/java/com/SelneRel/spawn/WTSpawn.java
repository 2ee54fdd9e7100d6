/*
 * Counts down a tick timer and, when it runs out, tries to spawn a wandering trader near a
 * randomly chosen valid player. The trader gets its offers from WTManager and up to two leashed
 * trader llamas, and WTRegistry tracks it so the cap check can count it. The countdown is the one
 * static field here; it is refilled from WTRConfig.customSpawnIntervalSeconds at 20 ticks per
 * second, and tick must be called once per server tick. The setters clamp the shared WTRConfig
 * fields in place and do not save them.
 */
package com.SelneRel.spawn;

import com.SelneRel.SelneRel;
import com.SelneRel.config.WTRConfig;
import com.SelneRel.registry.WTRegistry;
import com.SelneRel.trade.WTManager;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.TraderLlama;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;

/**
 * SelneRel's own trader spawning, in place of vanilla's (WTMixin cancels that). The interval and
 * the cap live in WTRConfig; only the countdown lives here.
 */
public final class WTSpawn {

    /**
     * Used only to choose the player. Spawn positions use the level's own RandomSource.
     */
    private static final Random RANDOM = new Random();
    private static final int LLAMA_COUNT = 2;

    /**
     * Filled from the config value when the class initialises; the default 1200 seconds gives
     * 24000 ticks. Config changes reach it only through applyConfig or the setters, which call
     * resetCustomSpawnTimer.
     */
    private static long ticksRemaining = WTRConfig.customSpawnIntervalSeconds * 20L;

    private WTSpawn() {
    }

    /**
     * Clamps the loaded values in place before the countdown is refilled. A file value of 0 or -5
     * for the interval becomes 1 second, or 20 ticks, so the countdown never has zero length; a
     * negative cap becomes 0, which blocks spawning.
     */
    public static void applyConfig() {
        WTRConfig.customSpawnIntervalSeconds = Math.max(1L, WTRConfig.customSpawnIntervalSeconds);
        WTRConfig.maxActiveTraders = Math.max(0, WTRConfig.maxActiveTraders);
        resetCustomSpawnTimer();
    }

    /**
     * When the countdown ends the timer restarts whether or not a trader appeared, so a spawn that
     * finds no place waits a whole interval, like vanilla's.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // The decrement comes before the check, so a countdown of 20 ticks fires on the 20th call.
        ticksRemaining--;

        // The test is <= rather than ==, so a counter already at or below zero fires on the next
        // tick.
        if (ticksRemaining <= 0L) {
            attemptSpawn(server);
            resetCustomSpawnTimer();
        }
    }

    public static boolean attemptSpawn(MinecraftServer server) {
        // The cap is checked before anything else. With maxActiveTraders at 0, registering no
        // traders is enough to refuse every spawn.
        if (countActiveTraders(server) >= getMaxActiveTraders()) {
            return false;
        }

        List<ServerPlayer> players = WTLocator.getValidPlayers(server);
        if (players.isEmpty()) {
            return false;
        }

        // Each valid player is equally likely to be chosen, and the spawn happens in that player's
        // level.
        ServerPlayer player = players.get(RANDOM.nextInt(players.size()));
        ServerLevel level = player.level();
        RandomSource random = level.getRandom();
        BlockPos traderPos = WTLocator.findTraderSpawnPosition(level, player, random);
        if (traderPos == null) {
            return false;
        }

        WanderingTrader trader = new WanderingTrader(EntityType.WANDERING_TRADER, level);
        trader.setPos(traderPos.getX() + 0.5D, traderPos.getY(), traderPos.getZ() + 0.5D);
        // The list is emptied so that only WTManager's offers remain on the new trader.
        trader.getOffers().clear();
        // The name, category and legendary flag read below are WTManager's last generated values,
        // so they are read after this call.
        trader.getOffers().addAll(WTManager.getFinalTrades(level));

        // A legendary roll that yields no offers leaves the name null, and the trader unnamed.
        String name = WTManager.getLastGeneratedTraderName();
        if (name != null) {
            trader.setCustomName(Component.literal(name));
        }

        // A delay of 0 never despawns; otherwise 2400 seconds gives 48000 ticks, capped to an int.
        trader.setDespawnDelay(WTRConfig.disableTraderDespawn
                ? 0
                : (int) Math.min(Integer.MAX_VALUE, WTRConfig.traderDespawnSeconds * 20L));
        // The trader is added to the level before it is registered, and registering it makes
        // countActiveTraders include it in the cap check of later attempts.
        level.addFreshEntity(trader);
        WTRegistry.register(trader);

        // Each llama searches for its own position near the trader. A failed search skips only
        // that llama, so a trader can end up with 0, 1 or 2 llamas.
        for (int i = 0; i < LLAMA_COUNT; i++) {
            BlockPos llamaPos = WTLocator.findLlamaSpawnPosition(level, traderPos, random);
            if (llamaPos == null) {
                continue;
            }

            TraderLlama llama = new TraderLlama(EntityType.TRADER_LLAMA, level);
            llama.setPos(llamaPos.getX() + 0.5D, llamaPos.getY(), llamaPos.getZ() + 0.5D);
            llama.setLeashedTo(trader, true);
            level.addFreshEntity(llama);
        }

        // The name may be null here, in which case the log line prints null.
        SelneRel.LOGGER.info("[SelneRel] Spawned {} ({}, legendary: {}) at {} {} {}",
                name,
                WTManager.getLastGeneratedTraderCategory(),
                WTManager.wasLastGeneratedLegendaryTrader(),
                traderPos.getX(),
                traderPos.getY(),
                traderPos.getZ());
        return true;
    }

    /**
     * The long multiplication avoids int overflow; 1800 seconds gives 36000 ticks.
     */
    public static void resetCustomSpawnTimer() {
        ticksRemaining = WTRConfig.customSpawnIntervalSeconds * 20L;
    }

    /**
     * Seconds of 0 or less become 1. The countdown restarts at the new length at once.
     */
    public static void setCustomSpawnInterval(long seconds) {
        WTRConfig.customSpawnIntervalSeconds = Math.max(1L, seconds);
        resetCustomSpawnTimer();
    }

    /**
     * Negative counts become 0. The spawn countdown is left running.
     */
    public static void setMaxActiveTraders(int count) {
        WTRConfig.maxActiveTraders = Math.max(0, count);
    }

    public static long getCustomSpawnIntervalSeconds() {
        return WTRConfig.customSpawnIntervalSeconds;
    }

    /**
     * Integer division rounds down. 23999 ticks reads as 1199 seconds, and a negative counter
     * reads as 0.
     */
    public static long getCustomSpawnSecondsRemaining() {
        return Math.max(0L, ticksRemaining) / 20L;
    }

    public static int getMaxActiveTraders() {
        return WTRConfig.maxActiveTraders;
    }

    public static int countActiveTraders(MinecraftServer server) {
        return WTRegistry.count(server);
    }
}
