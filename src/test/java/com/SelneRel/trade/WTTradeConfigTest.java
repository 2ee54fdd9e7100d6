/*
 * Checks how item ids are normalized and how a trade with bad ids and counts becomes an offer. The
 * cost falls back to emerald, the result to dirt and the counts are clamped. Each bad id is logged
 * to System.err only once, however often it is converted.
 */
package com.SelneRel.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class WTTradeConfigTest {

    @Test
    void idsAreNormalized() {
        // The id is trimmed, lowercased, has spaces turned into underscores and gets the minecraft
        // namespace.
        assertEquals("minecraft:diamond_sword", WTTradeConfig.normalizeItemId(" Diamond Sword"));
        assertEquals("mod:thing", WTTradeConfig.normalizeItemId("mod:thing"));
        // A blank id becomes minecraft:air.
        assertEquals("minecraft:air", WTTradeConfig.normalizeItemId(" "));
    }

    @Test
    void unknownAndMalformedIdsFallBackWithOneWarningEach() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured so warnings can be counted, and the finally block restores it
        // even if an assertion fails.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            for (int i = 0; i < 2; i++) {
                // Runs twice to show a bad id warns only once. The bad cost id falls back to
                // emerald and the unknown result to dirt. A cost of 0 rises to 1, 100 falls to 64
                // and 0 uses rises to 1.
                assertEquals("1 minecraft:emerald -> 64 minecraft:dirt (max 1 uses)",
                        new WTTradeConfig("Bad Id!", 0, "minecraft:no_such_item", 100, 0).toOffer().toString());
            }
            // The no-argument trade is 1 emerald for 1 dirt with 12 uses, and it must log nothing.
            assertEquals("1 minecraft:emerald -> 1 minecraft:dirt (max 12 uses)", new WTTradeConfig().toOffer().toString());
        } finally {
            System.setErr(err);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        // split with -1 keeps trailing empty pieces, so pieces minus one counts occurrences: AXBX
        // split on X gives 3 pieces, which is 2 matches.
        assertEquals(1, text.split("Could not resolve item ID: minecraft:bad_id!", -1).length - 1, text);
        assertEquals(1, text.split("Could not resolve item ID: minecraft:no_such_item", -1).length - 1, text);
        assertEquals(2, text.split("Could not resolve", -1).length - 1, text);
    }
}
