/*
 * Drives the mod's wtr commands through TestServer, as the console or as the player Steve, and
 * checks their replies and return codes. The tests cover how durations parse and print, how
 * ops.json or singleplayer ownership decides who may change settings, how config.txt lines that
 * fail to parse leave values alone, and how the legendary chance is clamped. The tests expect 1
 * from a command that ran and 0 from one that was refused.
 */
package com.SelneRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SelneRel.trade.WTManager;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, through the commands as a player or the console types them. */
class RulesTest {

    @Test
    void durationsParseOneSuffixAndFormatByUnit() throws Exception {
        TestServer test = TestServer.start();
        // 90061 seconds is 86400 + 3600 + 60 + 1, so each of the four units shows once.
        test.console("wtr restockinterval 90061");
        assertEquals("Restock interval set to 1d 1h 1m 1s and saved to config.", test.last());
        // The suffix is matched ignoring case: 2H is read as 7200 seconds and printed back as 2h.
        test.console("wtr restockinterval 2H");
        assertEquals("Restock interval set to 2h and saved to config.", test.last());
        // Units that come to zero are left out, so a whole day prints as 1d alone.
        test.console("wtr restockinterval 1d");
        assertEquals("Restock interval set to 1d and saved to config.", test.last());
        // Each bad value must be refused with a return of 0: an unknown two-letter unit, zero, a
        // negative number and a suffix with no number. The value itself is the failure message.
        for (String bad : new String[]{"10ms", "0", "-5", "s"}) {
            assertEquals(0, test.console("wtr restockinterval " + bad), bad);
        }
        // The lifetime also takes PERMANENT in upper case and prints it as Permanent.
        test.console("wtr lifetime PERMANENT");
        assertEquals("Trader lifetime set to Permanent and saved to config.", test.last());
    }

    @Test
    void opsJsonDecidesForPlayersWhileConsoleAndSingleplayerOwnerPass() throws Exception {
        TestServer test = TestServer.start("MaxActiveTraders: 0");
        // Each of these files must refuse Steve: level 1, level 4 for another name, a level-0
        // entry for steve ahead of a level-4 entry for Steve, and a file that is not JSON.
        String[] refused = {
                "[{\"name\": \"Steve\", \"level\": 1}]",
                "[{\"name\": \"Alex\", \"level\": 4}]",
                "[{\"name\": \"steve\", \"level\": 0}, {\"name\": \"Steve\", \"level\": 4}]",
                "{not json"
        };
        for (String ops : refused) {
            Files.writeString(Paths.get("ops.json"), ops);
            test.steve("/wtr maxtraders 1");
            assertTrue(test.last().startsWith("You may not use"), ops);
        }
        // The name matches ignoring case, and an entry with no level lets the player through.
        Files.writeString(Paths.get("ops.json"), "[{\"name\": \"STEVE\"}]");
        test.steve("/wtr maxtraders 1");
        assertEquals("Maximum active wandering traders set to 1 and saved to config.", test.last());

        // With no ops.json at all, the console still passes.
        Files.delete(Paths.get("ops.json"));
        assertEquals(1, test.console("wtr maxtraders 2"));
        // A server that reports itself as singleplayer with an owner profile named Steve, and with
        // no ops.json written.
        MinecraftServer singleplayer = new MinecraftServer() {
            @Override
            public boolean isSingleplayer() {
                return true;
            }

            @Override
            public GameProfile getSingleplayerProfile() {
                return new GameProfile(UUID.randomUUID(), "Steve");
            }
        };
        CommandSourceStack steve = singleplayer.getPlayerList().getPlayers().get(0).createCommandSourceStack();
        // The first listed player is let through on this server without any ops entry.
        assertEquals(1, singleplayer.getCommands().performPrefixedCommand(steve, "/wtr maxtraders 3"));
        // A guest on the world opened to LAN is not its owner.
        CommandSourceStack guest = new ServerPlayer(singleplayer.overworld(), "Alex").createCommandSourceStack();
        assertEquals(0, singleplayer.getCommands().performPrefixedCommand(guest, "/wtr maxtraders 4"));
    }

    @Test
    void configValuesThatDoNotParseKeepTheirValue() throws Exception {
        // The lower-case key shows that keys match ignoring case and that the trailing # comment
        // is dropped, giving 4. The later line with many does not parse, so 4 stays, and Unknown
        // is ignored.
        TestServer test = TestServer.start("maxactivetraders: 4 # four", "MaxActiveTraders: many", "DisableTraderDespawn: yes",
                "LEGENDARYTRADERCHANCE: 0.25", "Unknown: 1");
        test.console("wtr status");
        assertTrue(test.last().contains("Max Traders: 0 / 4"));
        // DisableTraderDespawn: yes is not taken as true, so the lifetime stays at the default
        // 2400 seconds, shown as 40m.
        assertTrue(test.last().contains("Trader lifetime: 40m"));
        // The upper-case key still sets the chance: 0.25 prints as 25.00%.
        assertTrue(test.last().contains("Legendary Trader chance: 25.00%"));
    }

    @Test
    void legendaryChanceIsClampedToZeroAndOne() throws Exception {
        // A chance of 5 is clamped to 1, so each of five generated traders must be legendary.
        TestServer test = TestServer.start("LegendaryTraderChance: 5");
        for (int i = 0; i < 5; i++) {
            WTManager.getFinalTrades(test.server.overworld());
            assertTrue(WTManager.wasLastGeneratedLegendaryTrader());
        }
        // Starting again reloads the config with -1, which is clamped to 0, so none of the traders
        // may be legendary.
        TestServer.start("LegendaryTraderChance: -1");
        for (int i = 0; i < 5; i++) {
            WTManager.getFinalTrades(test.server.overworld());
            assertFalse(WTManager.wasLastGeneratedLegendaryTrader());
        }
    }
}
