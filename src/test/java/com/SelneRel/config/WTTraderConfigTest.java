/*
 * Checks the trader config files that start and reload write. Default traders.txt and
 * legendary_trader.txt parse back to known traders, and the generic file gives 4 trades.
 * appendTraders followed by parseTraderFile fills blank or out-of-range fields with defaults. On
 * reload, a traders file with no trades is rewritten with the defaults, while an empty generic
 * file stays empty and means no generic trades.
 */
package com.SelneRel.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SelneRel.TestServer;
import com.SelneRel.trade.WTTradeConfig;
import com.SelneRel.trade.WTTraderDefinition;

import java.util.List;

import org.junit.jupiter.api.Test;

class WTTraderConfigTest {

    @Test
    void writtenFilesParseBackToTheSameTrades() throws Exception {
        TestServer.start();
        // start wrote and reloaded the default files, so this traders.txt is the one the mod
        // generated.
        List<WTTraderDefinition> traders = WTTraderConfig.parseTraderFile(TestServer.read("traders.txt").lines().toList());
        assertEquals(13, traders.size());
        assertEquals("Arctic Merchant", traders.get(0).name);
        // The id is the name lowercased with spaces turned into underscores, as this pair shows.
        assertEquals("arctic_merchant", traders.get(0).id);
        WTTradeConfig first = traders.get(0).trades.get(0);
        // The first default trade: 8 emeralds for 1 blue ice, usable 12 times.
        assertEquals(List.of("minecraft:emerald", 8, "minecraft:blue_ice", 1, 12),
                List.of(first.costItem, first.costCount, first.resultItem, first.resultCount, first.maxUses));

        WTTraderDefinition legendary = WTTraderConfig.parseTraderFile(TestServer.read("legendary_trader.txt").lines().toList()).get(0);
        assertEquals(List.of("Legendary Trader", "legendary_trader", 8), List.of(legendary.name, legendary.id, legendary.trades.size()));
        // The default generic file holds 4 trades.
        assertEquals(4, WTGenericTradesConfig.getTradesForNormalTrader().size());

        // Every field is blank or out of range: blank name and id, a null cost item, a cost of 0,
        // an unprefixed result with a count of -3, and 0 uses.
        WTTraderDefinition blank = new WTTraderDefinition(" ", " ", List.of(new WTTradeConfig(null, 0, "x", -3, 0)));
        StringBuilder builder = new StringBuilder();
        WTTraderConfig.appendTraders(builder, List.of(blank));
        WTTraderDefinition parsed = WTTraderConfig.parseTraderFile(builder.toString().lines().toList()).get(0);
        WTTradeConfig trade = parsed.trades.get(0);
        // Writing then parsing fills the gaps. The name becomes Wandering Trader and the null cost
        // becomes minecraft:air. x gets the minecraft namespace, and 0 and -3 all rise to 1.
        assertEquals(List.of("Wandering Trader", "minecraft:air", 1, "minecraft:x", 1, 1),
                List.of(parsed.name, trade.costItem, trade.costCount, trade.resultItem, trade.resultCount, trade.maxUses));
    }

    @Test
    void anEmptyTradersFileIsRewrittenWithDefaultsButAnEmptyGenericFileMeansNone() throws Exception {
        TestServer test = TestServer.start();
        // A trader header with no trades counts as empty, so reload replaces the file with the 13
        // defaults.
        TestServer.write("traders.txt", "Trader: No Trades\n");
        TestServer.write("generic_trades.txt", "");
        TestServer.write("legendary_trader.txt", "# nothing\n");
        test.console("wtr reload");
        assertEquals(13, WTTraderConfig.parseTraderFile(TestServer.read("traders.txt").lines().toList()).size());
        // The empty generic file is left as it is and yields no generic trades.
        assertEquals("", TestServer.read("generic_trades.txt"));
        assertEquals(List.of(), WTGenericTradesConfig.getTradesForNormalTrader());
        // A legendary file holding only a comment still gives the Legendary Trader.
        assertEquals("Legendary Trader", WTLegendaryTraderConfig.getLegendaryTrader().name);
    }
}
