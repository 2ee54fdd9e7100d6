/*
 * Drives the mod end to end, one test per job. The first test starts a real server as a child
 * process; the rest use TestServer, starting it with optional config lines and then sending
 * console or player commands that return the command's result code. The tests check the replies
 * list, the config files on disk, the trader entities, and the static countdowns in WTSpawn and
 * RestockManager. The tick helper advances server ticks, so timings are checked to the exact tick.
 */
package com.SelneRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SelneRel.mixin.WTMixin;
import com.SelneRel.restock.RestockManager;
import com.SelneRel.spawn.WTSpawn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** One test a job of JOBS.md, J1 to J18, through the mod as the start joins it. */
class JobsTest {

    /**
     * Starts net.minecraft.server.Main in a new JVM with this test's classpath and the temporary
     * directory as working directory, so config/selnerel is created inside it. The loop checks
     * every 50 ms for legendary_trader.txt, up to 600 times or about 30 seconds.
     */
    @Test
    void j1StartLoadsTheModWritesTheConfigsAndTicks(@TempDir Path dir) throws Exception {
        // Standard error is merged into standard output, so log lines and command replies end up
        // in the same string.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // The last config file is written in onInitialize; a second and a half of ticks follows.
        for (int wait = 0; wait < 600 && !Files.exists(dir.resolve("config/selnerel/legendary_trader.txt")); wait++) {
            Thread.sleep(50);
        }
        Thread.sleep(1500);
        // Closing the stream sends end of input after the single command. The output is then read
        // until the process ends, and the exit code must be 0.
        try (OutputStream input = process.getOutputStream()) {
            input.write("wtr status\n".getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());

        assertTrue(output.contains("[SelneRel] Initializing"), output);
        // The tick hooks ran before the command, so the restock countdown has started.
        assertTrue(output.contains("Next restock in: 5h 59m"), output);
        // All four files must exist after one start with an empty directory.
        for (String file : List.of("config.txt", "traders.txt", "generic_trades.txt", "legendary_trader.txt")) {
            assertTrue(Files.exists(dir.resolve("config/selnerel").resolve(file)), file);
        }
        // The default restock interval is written to the fresh config.txt.
        assertTrue(Files.readString(dir.resolve("config/selnerel/config.txt")).contains("RestockIntervalSeconds: 21600"));
    }

    @Test
    void j2StatusIsOpenToEveryone() throws Exception {
        // The bare command and "wtr status" both print the status. The player, who is not an
        // operator, gets the same text.
        TestServer test = TestServer.start();
        assertEquals(1, test.console("wtr"));
        assertEquals(1, test.console("wtr status"));
        assertEquals(1, test.steve("/wtr status"));

        // The defaults are 21600 s, 1200 s and 2400 s, which show as 6h, 20m and 40m, and 0.03
        // shows as 3.00%. No ticks have run, so both countdowns are full.
        assertEquals(3, test.replies.size());
        for (String reply : test.replies) {
            assertEquals("Wandering Trader Reborn Status\nRestock interval: 6h\nNext restock in: 6h\nSpawn interval: 20m\n"
                    + "Next trader spawns in: 20m\nMax Traders: 0 / 1\nTrader lifetime: 40m\nLegendary Trader chance: 3.00%", reply);
        }
    }

    @Test
    void j3RestockNowResetsUsesAndRestartsTheTimerOnlyWhenSet() throws Exception {
        // Raises the first offer's uses to 1 and lets 100 ticks pass. The restock must set uses
        // back to 0 while leaving the timer at 432000 - 100 = 431900 ticks, because resetting the
        // timer is off by default.
        TestServer test = TestServer.start();
        test.console("wtr spawnnow");
        MerchantOffer offer = test.traders().get(0).getOffers().get(0);
        offer.increaseUses();
        test.tick(100);

        assertEquals(1, test.console("wtr restocknow"));
        assertEquals("Restocked 1 wandering trader(s).", test.last());
        assertEquals(0, offer.getUses());
        assertEquals(21600L * 20L - 100L, RestockManager.getTicksRemaining());

        // With the reset option on and no traders, the reply counts 0, and the timer goes back to
        // the full 432000 ticks.
        test = TestServer.start("ResetTimerAfterManualRestock: true");
        test.tick(100);
        test.console("wtr restocknow");
        assertEquals("Restocked 0 wandering trader(s).", test.last());
        assertEquals(21600L * 20L, RestockManager.getTicksRemaining());
    }

    @Test
    void j4SpawnNowSpawnsANamedTraderWithTwoLeashedLlamasUntilTheMax() throws Exception {
        // The 100 ticks take the spawn countdown to 23900 ticks, about 1195 s. Reading 1200 after
        // spawnnow shows that the command restarts it.
        TestServer test = TestServer.start();
        test.tick(100);

        assertEquals(1, test.console("wtr spawnnow"));
        assertEquals("Spawned a wandering trader.", test.last());
        assertEquals(1200L, WTSpawn.getCustomSpawnSecondsRemaining());
        WanderingTrader trader = test.traders().get(0);
        assertNotNull(trader.getCustomName());
        assertFalse(trader.getOffers().isEmpty());
        // Horizontal distance from x 0, z 0 must lie between 15 and 33 blocks.
        double distance = Math.hypot(trader.blockPosition().getX() - 0, trader.blockPosition().getZ() - 0);
        assertTrue(distance >= 15.0 && distance <= 33.0, "distance " + distance);
        long llamas = 0;
        for (var entity : test.server.overworld().getAllEntities()) {
            if (entity.getType() == EntityType.TRADER_LLAMA) {
                assertEquals(trader, ((Mob) entity).getLeashHolder());
                llamas++;
            }
        }
        assertEquals(2, llamas);

        // The default cap of 1 is already reached, so the second spawn fails with result 0 and the
        // count stays 1.
        assertEquals(0, test.console("wtr spawnnow"));
        assertTrue(test.last().startsWith("Could not spawn a wandering trader."));
        assertEquals(1, test.traders().size());
    }

    @Test
    void j5LocationsListsEachTraderAndTheTotal() throws Exception {
        // Even with no traders, the reply keeps its header and total lines.
        TestServer test = TestServer.start();
        test.console("wtr locations");
        assertEquals(List.of("Wandering Trader Locations", "No loaded wandering traders found.", "Total Traders: 0"), test.replies);

        test.console("wtr spawnnow");
        test.replies.clear();
        test.console("wtr locations");
        WanderingTrader trader = test.traders().get(0);
        // Each trader line reads "name | dimension | x y z". y is 64 in this test world.
        assertEquals(List.of("Wandering Trader Locations",
                trader.getCustomName().getString() + " | Overworld | " + trader.blockPosition().getX() + " 64 " + trader.blockPosition().getZ(),
                "Total Traders: 1"), test.replies);
    }

    @Test
    void j6RestockIntervalIsSetAndSaved() throws Exception {
        // "2h" is stored as 7200 seconds. A bare number is read as seconds, so "300" is reported
        // back as 5m.
        TestServer test = TestServer.start();
        assertEquals(1, test.console("wtr restockinterval 2h"));
        assertEquals("Restock interval set to 2h and saved to config.", test.last());
        assertTrue(TestServer.read("config.txt").contains("RestockIntervalSeconds: 7200"));

        test.console("wtr restockinterval 300");
        assertEquals("Restock interval set to 5m and saved to config.", test.last());
        // An unparsable value returns 0 and leaves the saved 300 in place.
        assertEquals(0, test.console("wtr restockinterval abc"));
        assertEquals("Invalid restock interval. Use examples like: 30s, 10m, 2h, 1d, or 300.", test.last());
        assertTrue(TestServer.read("config.txt").contains("RestockIntervalSeconds: 300"));
    }

    @Test
    void j7SpawnRateIsSetSavedAndRestartsTheCountdown() throws Exception {
        // After 100 ticks, a new rate of 30m saves 1800 and sets the countdown to a full 1800 s
        // rather than keeping the time already elapsed.
        TestServer test = TestServer.start();
        test.tick(100);
        assertEquals(1, test.console("wtr spawnrate 30m"));
        assertEquals("Wandering trader spawn interval set to 30m and saved to config.", test.last());
        assertTrue(TestServer.read("config.txt").contains("CustomSpawnIntervalSeconds: 1800"));
        assertEquals(1800L, WTSpawn.getCustomSpawnSecondsRemaining());

        // The command rejects 0 with result 0 instead of clamping it.
        assertEquals(0, test.console("wtr spawnrate 0"));
        assertEquals("Invalid spawnrate. Use examples like: 30m, 2h, 1d, or 300.", test.last());
    }

    @Test
    void j8LifetimePermanentKeepsTheTraderAndADurationDespawnsIt() throws Exception {
        // A cap of 5 lets both spawns succeed. The first trader spawns while the lifetime is
        // permanent, the second after it is set to 5s.
        TestServer test = TestServer.start("MaxActiveTraders: 5");
        test.console("wtr lifetime permanent");
        // Setting 5s also sets DisableTraderDespawn back to false.
        assertTrue(TestServer.read("config.txt").contains("DisableTraderDespawn: true"));
        test.console("wtr spawnnow");
        test.console("wtr lifetime 5s");
        assertEquals("Trader lifetime set to 5s and saved to config.", test.last());
        assertTrue(TestServer.read("config.txt").contains("DisableTraderDespawn: false"));
        assertTrue(TestServer.read("config.txt").contains("TraderDespawnSeconds: 5"));
        test.console("wtr spawnnow");
        WanderingTrader permanent = test.traders().get(0);
        WanderingTrader shortLived = test.traders().get(1);

        // 5 s is 100 ticks, so the second trader is alive after 99 ticks and gone after the 100th.
        test.tick(99);
        assertTrue(shortLived.isAlive());
        test.tick(1);
        assertFalse(shortLived.isAlive());
        // The first trader was spawned with a despawn delay of 0, so a later lifetime change does
        // not affect it and it survives another 1000 ticks.
        test.tick(1000);
        assertEquals(List.of(permanent), test.traders());

        assertEquals(0, test.console("wtr lifetime xyz"));
        assertEquals("Invalid lifetime value. Use permanent, 100s, 30m, 2h, or 1d.", test.last());
    }

    @Test
    void j9MaxTradersCapsSpawnsAndRefusesANegativeNumber() throws Exception {
        TestServer test = TestServer.start();
        // A cap of 3 admits three spawns and refuses the fourth.
        assertEquals(1, test.console("wtr maxtraders 3"));
        assertEquals("Maximum active wandering traders set to 3 and saved to config.", test.last());
        assertTrue(TestServer.read("config.txt").contains("MaxActiveTraders: 3"));
        assertEquals(1, test.console("wtr spawnnow"));
        assertEquals(1, test.console("wtr spawnnow"));
        assertEquals(1, test.console("wtr spawnnow"));
        assertEquals(0, test.console("wtr spawnnow"));

        // The argument's lower bound of 0 rejects -1 with the integer parser's message, and the
        // cap stays 3.
        assertEquals(0, test.console("wtr maxtraders -1"));
        assertEquals("Integer must not be less than 0, found -1", test.last());
        assertEquals(3, WTSpawn.getMaxActiveTraders());
    }

    @Test
    void j10ReloadAppliesEditedConfigFiles() throws Exception {
        // config.txt is replaced by a file with only two keys. After reload, 0.5 shows as 50.00%
        // and 90 s as "1m 30s".
        TestServer test = TestServer.start();
        TestServer.write("config.txt", "LegendaryTraderChance: 0.5\nCustomSpawnIntervalSeconds: 90\n");
        test.console("wtr reload");
        assertEquals("Wandering Trader Reborn config, traders, generic trades, and legendary trader reloaded.", test.last());
        test.console("wtr status");
        assertTrue(test.last().contains("Legendary Trader chance: 50.00%"));
        assertTrue(test.last().contains("Spawn interval: 1m 30s"));

        // Each rewrite holds only some keys, and absent keys keep their values. So
        // MaxActiveTraders stays 2 when the last config.txt holds only the chance, and the second
        // spawn still fits under the cap.
        TestServer.write("config.txt", "LegendaryTraderChance: 0\nMaxActiveTraders: 2\n");
        TestServer.write("traders.txt", "Trader: Only One\nItem: diamond\n");
        TestServer.write("legendary_trader.txt", "Trader: Mythic Merchant\nItem: elytra\n");
        test.console("wtr reload");
        test.console("wtr spawnnow");
        TestServer.write("config.txt", "LegendaryTraderChance: 1\n");
        test.console("wtr reload");
        test.console("wtr spawnnow");
        // A chance of 0 gives the normal trader named by traders.txt; a chance of 1 gives the
        // legendary one named by legendary_trader.txt.
        assertEquals("Only One", test.traders().get(0).getCustomName().getString());
        assertEquals("Mythic Merchant", test.traders().get(1).getCustomName().getString());
    }

    @Test
    void j11RestrictedNodesNeedOpsJsonForPlayers() throws Exception {
        // A player who is not an operator is refused a restricted node.
        TestServer test = TestServer.start();
        assertEquals(0, test.steve("/wtr spawnnow"));
        assertEquals("You may not use this command: wtr spawnnow", test.last());

        // ops.json is written relative to the test's working directory. Operator level 2 for the
        // same player then lets the same command spawn a trader.
        Files.writeString(Paths.get("ops.json"), "[{\"name\": \"Steve\", \"level\": 2}]");
        assertEquals(1, test.steve("/wtr spawnnow"));
        assertEquals("Spawned a wandering trader.", test.last());
    }

    @Test
    void j12RestockRunsWhenTheIntervalElapses() throws Exception {
        // An interval of 1 s is 20 ticks. Uses stay 1 after 19 ticks and return to 0 on the 20th.
        TestServer test = TestServer.start("RestockIntervalSeconds: 1");
        test.console("wtr spawnnow");
        MerchantOffer offer = test.traders().get(0).getOffers().get(0);
        offer.increaseUses();
        test.tick(19);
        assertEquals(1, offer.getUses());
        test.tick(1);
        assertEquals(0, offer.getUses());
    }

    @Test
    void j13TradersSpawnByThemselvesBelowTheMax() throws Exception {
        // A 1 s spawn interval spawns the first trader on tick 20. Over the next 40 ticks two more
        // countdowns end, but the default cap of 1 keeps the count at 1.
        TestServer test = TestServer.start("CustomSpawnIntervalSeconds: 1");
        test.tick(19);
        assertTrue(test.traders().isEmpty());
        test.tick(1);
        assertEquals(1, test.traders().size());
        test.tick(40);
        assertEquals(1, test.traders().size());
    }

    @Test
    void j14NormalAndLegendaryTradesAreGenerated() throws Exception {
        // A chance of 0 forces a normal trader. It should have 4 distinct offers drawn from its
        // own 6 items, then the generic torch and bread in file order, for 6 in all.
        TestServer test = TestServer.start("LegendaryTraderChance: 0", "MaxActiveTraders: 2");
        TestServer.write("generic_trades.txt", "Item: torch\nItem: bread\n");
        TestServer.write("traders.txt", "Trader: Six Trades\nItem: diamond\nItem: ice\nItem: mud\nItem: vine\nItem: peony\nItem: lilac\n");
        test.console("wtr reload");
        test.console("wtr spawnnow");
        List<MerchantOffer> offers = test.traders().get(0).getOffers();
        assertEquals("Six Trades", test.traders().get(0).getCustomName().getString());
        assertEquals(6, offers.size());
        assertEquals(4, offers.subList(0, 4).stream().map(offer -> offer.getResult().getItem()).distinct().count());
        assertEquals("minecraft:torch", offers.get(4).getResult().getItem().toString());
        assertEquals("minecraft:bread", offers.get(5).getResult().getItem().toString());

        // A chance of 1 forces the legendary trader. Its first 3 offers are enchanted books, each
        // enchantment at its maximum level, and the last 3 must name items found in the default
        // legendary_trader.txt.
        TestServer.write("config.txt", "LegendaryTraderChance: 1\n");
        test.console("wtr reload");
        test.console("wtr spawnnow");
        WanderingTrader legendary = test.traders().get(1);
        assertEquals("Legendary Trader", legendary.getCustomName().getString());
        assertEquals(6, legendary.getOffers().size());
        for (MerchantOffer book : legendary.getOffers().subList(0, 3)) {
            assertEquals("minecraft:enchanted_book", book.getResult().getItem().toString());
            book.getResult().getEnchantments().forEach((enchantment, level) -> assertEquals(enchantment.value().getMaxLevel(), level));
        }
        for (MerchantOffer trade : legendary.getOffers().subList(3, 6)) {
            assertTrue(TestServer.read("legendary_trader.txt").contains(trade.getResult().getItem().toString()));
        }
    }

    @Test
    void j15TradeFilesFollowTheParsingRules() throws Exception {
        // Emptying generic_trades.txt leaves only the trader's own trades. In traders.txt, the
        // Item before any Trader line is skipped, keys match in any case, text after # is dropped,
        // and the expected name shows the itemless Empty block is not the one spawned.
        TestServer test = TestServer.start("LegendaryTraderChance: 0");
        TestServer.write("generic_trades.txt", "");
        TestServer.write("traders.txt", "Item: bread # no trader yet, skipped\nTrader: Empty\n"
                + "TRADER: Parsed # comment\n  item: Blue Ice\n  quantity: 0\n  BuyWith: minecraft:diamond\n  Price: abc\n  Price:\n  MaxTrades: x\n");
        test.console("wtr reload");
        test.console("wtr spawnnow");
        WanderingTrader trader = test.traders().get(0);
        assertEquals("Parsed", trader.getCustomName().getString());
        // "Blue Ice" resolves to minecraft:blue_ice and quantity 0 ends as 1. The diamond currency
        // is kept, while an unparsable or empty Price ends as 1 and an unparsable MaxTrades as 12.
        assertEquals(List.of("1 minecraft:diamond -> 1 minecraft:blue_ice (max 12 uses)"), trader.getOffers().stream().map(MerchantOffer::toString).toList());
    }

    @Test
    void j16TrackingFindsExistingTradersAndDropsGoneOnes() throws Exception {
        // Neither trader comes from spawnnow; both are added to the level directly.
        TestServer test = TestServer.start("MaxActiveTraders: 5");
        ServerLevel level = test.server.overworld();
        WanderingTrader existing = new WanderingTrader(EntityType.WANDERING_TRADER, level);
        level.addFreshEntity(existing);
        // The trader present at the first tick is counted, but the one added afterwards is not yet
        // included when restocking.
        test.tick(1);
        WanderingTrader later = new WanderingTrader(EntityType.WANDERING_TRADER, level);
        level.addFreshEntity(later);
        test.console("wtr restocknow");
        assertEquals("Restocked 1 wandering trader(s).", test.last());

        // By 12000 ticks, or 600 s, later, the second trader is counted too.
        test.tick(20 * 600);
        test.console("wtr restocknow");
        assertEquals("Restocked 2 wandering trader(s).", test.last());

        // A discarded trader drops out of both the locations total and the active count.
        existing.discard();
        test.console("wtr locations");
        assertEquals("Total Traders: 1", test.last());
        assertEquals(1, WTSpawn.countActiveTraders(test.server));
    }

    @Test
    void j17SpawnsStandOnSafeGroundWithLlamasClose() throws Exception {
        // A cap of 3 lets all three spawns succeed, so up to three traders with their llamas are
        // checked.
        TestServer test = TestServer.start("MaxActiveTraders: 3");
        for (int i = 0; i < 3; i++) {
            test.console("wtr spawnnow");
        }
        for (var entity : test.server.overworld().getAllEntities()) {
            // Every entity, trader or llama, stands at y 64. Each leashed mob is within 4 blocks
            // of its holder on x and on z.
            assertEquals(64, entity.blockPosition().getY());
            if (entity instanceof Mob mob && mob.getLeashHolder() != null) {
                assertTrue(Math.abs(entity.blockPosition().getX() - mob.getLeashHolder().blockPosition().getX()) <= 4);
                assertTrue(Math.abs(entity.blockPosition().getZ() - mob.getLeashHolder().blockPosition().getZ()) <= 4);
            }
        }
        assertEquals(3, test.traders().size());
    }

    @Test
    void j18MixinCancelsTheVanillaSpawnerTickAndIsListed() throws Exception {
        // The private handler is found by name and invoked on an empty anonymous subclass with a
        // null level. The callback must come back cancelled, so the handler cancels without
        // needing the level.
        Method handler = WTMixin.class.getDeclaredMethod("selnerel$disableVanillaTraderSpawning", ServerLevel.class, boolean.class, CallbackInfo.class);
        handler.setAccessible(true);
        CallbackInfo callback = new CallbackInfo("tick", true);
        handler.invoke(new WTMixin() { }, null, true, callback);
        assertTrue(callback.isCancelled());

        // The mixin config on the classpath must name the mixin package and list WTMixin as its
        // first entry.
        try (InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/selnerel.mixins.json"), StandardCharsets.UTF_8)) {
            JsonObject mixins = JsonParser.parseReader(reader).getAsJsonObject();
            assertEquals("com.SelneRel.mixin", mixins.get("package").getAsString());
            assertEquals("WTMixin", mixins.getAsJsonArray("mixins").get(0).getAsString());
        }
    }
}
