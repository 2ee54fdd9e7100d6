/*
 * Builds the offer list for a newly generated trader. With a configured chance it builds a
 * legendary list: up to three max-level enchanted books drawn from the level's enchantment
 * registry, then up to three random offers from the legendary definition. Otherwise it builds a
 * normal list: up to four random offers from a picked normal definition, followed by every generic
 * trade. Each getFinalTrades call first clears three static fields and then fills them, so the
 * getters describe only the latest generation. The enchantment list is read once and cached until
 * resetEnchantmentCache, and all random draws share one Random.
 */
package com.SelneRel.trade;

import com.SelneRel.config.WTGenericTradesConfig;
import com.SelneRel.config.WTLegendaryTraderConfig;
import com.SelneRel.config.WTRConfig;
import com.SelneRel.config.WTTraderConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public final class WTManager {

    private static final Random RANDOM = new Random();
    private static final int NORMAL_UNIQUE_TRADE_COUNT = 4;
    private static final int LEGENDARY_BOOK_TRADE_COUNT = 3;
    private static final int LEGENDARY_ITEM_TRADE_COUNT = 3;
    /**
     * These hold false and null until a path fills them, so a caller reading them after generation
     * learns which kind of trader was built.
     */
    private static boolean lastGeneratedLegendaryTrader = false;
    private static String lastGeneratedTraderName = null;
    private static String lastGeneratedTraderCategory = null;
    private static List<Holder.Reference<Enchantment>> cachedEnchantments = null;

    private WTManager() {
    }

    public static List<MerchantOffer> getFinalTrades(ServerLevel level) {
        lastGeneratedLegendaryTrader = false;
        lastGeneratedTraderName = null;
        lastGeneratedTraderCategory = null;

        // A null level always gives a normal trader, and because of the short-circuit it costs no
        // random draw.
        if (level != null && shouldUseLegendaryTrader()) {
            return getLegendaryTraderTrades(level);
        }

        WTTraderDefinition trader = WTTraderConfig.pickNormalTrader();

        lastGeneratedTraderName = trader.name;
        lastGeneratedTraderCategory = trader.id;

        List<MerchantOffer> offers = new ArrayList<>();
        // A definition with fewer than four offers contributes all of them, in shuffled order.
        offers.addAll(pickRandomOffers(trader.createOffers(), NORMAL_UNIQUE_TRADE_COUNT));

        // Generic trades are appended after the unique ones, unshuffled and in config order.
        for (WTTradeConfig genericTrade : WTGenericTradesConfig.getTradesForNormalTrader()) {
            if (genericTrade != null) {
                offers.add(genericTrade.toOffer());
            }
        }

        return offers;
    }

    public static List<MerchantOffer> getLegendaryTraderTrades(ServerLevel level) {
        WTTraderDefinition trader = WTLegendaryTraderConfig.getLegendaryTrader();

        List<MerchantOffer> offers = new ArrayList<>();
        offers.addAll(getMaxLevelEnchantedBookTrades(level));

        offers.addAll(pickRandomOffers(trader.createOffers(), LEGENDARY_ITEM_TRADE_COUNT));

        // The trader info is set only when some offer exists. An empty legendary list is still
        // returned as is by getFinalTrades, not replaced by a normal trader.
        if (!offers.isEmpty()) {
            lastGeneratedLegendaryTrader = true;
            lastGeneratedTraderName = trader.name;
            lastGeneratedTraderCategory = trader.id;
        }

        return offers;
    }

    public static boolean wasLastGeneratedLegendaryTrader() {
        return lastGeneratedLegendaryTrader;
    }

    public static void resetEnchantmentCache() {
        cachedEnchantments = null;
    }

    public static String getLastGeneratedTraderName() {
        return lastGeneratedTraderName;
    }

    public static String getLastGeneratedTraderCategory() {
        return lastGeneratedTraderCategory;
    }

    private static boolean shouldUseLegendaryTrader() {
        return RANDOM.nextDouble() < getLegendaryTraderChance();
    }

    /**
     * nextDouble lies in [0, 1), so a chance clamped to 1.0 always picks the legendary trader and
     * 0.0 never does. For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    private static double getLegendaryTraderChance() {
        double chance = WTRConfig.legendaryTraderChance;

        // Invalid config values fall back to the default chance
        if (Double.isNaN(chance) || Double.isInfinite(chance)) {
            return 0.03D;
        }

        if (chance < 0.0D) {
            return 0.0D;
        }

        if (chance > 1.0D) {
            return 1.0D;
        }

        return chance;
    }

    private static List<MerchantOffer> getMaxLevelEnchantedBookTrades(ServerLevel level) {
        List<Holder.Reference<Enchantment>> enchantments = getCachedEnchantments(level);

        if (enchantments.isEmpty()) {
            return List.of();
        }

        // The draw works on a copy because the cached list is shared and, from Stream.toList or
        // List.of, unmodifiable. Removing each pick makes a repeated enchantment impossible.
        List<Holder.Reference<Enchantment>> available = new ArrayList<>(enchantments);
        List<MerchantOffer> offers = new ArrayList<>();

        while (offers.size() < LEGENDARY_BOOK_TRADE_COUNT && !available.isEmpty()) {
            Holder.Reference<Enchantment> enchantment = available.remove(RANDOM.nextInt(available.size()));
            MerchantOffer offer = createMaxLevelEnchantedBookOffer(enchantment);

            if (offer != null) {
                offers.add(offer);
            }
        }

        return offers;
    }

    private static List<Holder.Reference<Enchantment>> getCachedEnchantments(ServerLevel level) {
        if (level == null) {
            return List.of();
        }

        // The cache ignores which level is passed, so the first successful lookup serves every
        // later level. A lookup that throws caches an empty list, which leaves legendary traders
        // without books until the cache is reset.
        if (cachedEnchantments != null) {
            return cachedEnchantments;
        }

        try {
            cachedEnchantments = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .listElements()
                    .toList();
        } catch (Throwable ignored) {
            cachedEnchantments = List.of();
        }

        return cachedEnchantments;
    }

    private static MerchantOffer createMaxLevelEnchantedBookOffer(Holder<Enchantment> enchantment) {
        if (enchantment == null || enchantment.value() == null) {
            return null;
        }

        int maxLevel = Math.max(1, enchantment.value().getMaxLevel());

        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.enchant(enchantment, maxLevel);

        // The cost is 8 emeralds per level on top of 24, capped at one stack: level 1 costs 32,
        // level 3 costs 48, and level 5 or above costs 64.
        int emeraldCost = Math.min(64, 24 + maxLevel * 8);

        // Each book can be bought once, gives 20 XP and uses a 0.2 price multiplier.
        return new MerchantOffer(
                new ItemCost(Items.EMERALD, emeraldCost),
                book,
                1,
                20,
                0.2F
        );
    }

    private static List<MerchantOffer> pickRandomOffers(List<MerchantOffer> source, int count) {
        List<MerchantOffer> result = new ArrayList<>();

        if (source == null || source.isEmpty() || count <= 0) {
            return result;
        }

        // Shuffling a copy leaves the caller's list untouched.
        List<MerchantOffer> shuffled = new ArrayList<>(source);
        Collections.shuffle(shuffled, RANDOM);

        int limit = Math.min(count, shuffled.size());
        for (int i = 0; i < limit; i++) {
            result.add(shuffled.get(i));
        }

        return result;
    }
}
