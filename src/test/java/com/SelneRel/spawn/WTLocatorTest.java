/*
 * Lays floors of chosen blocks in the test server's dimensions and checks where
 * WTLocator.findTraderSpawnPosition puts a trader for a player standing at column 0 0. The
 * overworld needs dry ground but accepts a floor with some holes. The End refuses any holes. The
 * Nether refuses a bedrock roof, a player far above the floor and a floor with air beneath it.
 * Llama spots must lie on the ground within 4 blocks of the trader.
 */
package com.SelneRel.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WTLocatorTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and its
     * own seeded random.
     */
    private final MinecraftServer server = new MinecraftServer();
    /**
     * Seed 1 makes the picks repeat from run to run, and calls within one test share the sequence.
     */
    private final RandomSource random = RandomSource.create(1L);

    /** Fills the square around 0 0 out to 40 blocks, leaving air in each column whose x and z are both multiples of `holes`. */
    private static void floor(ServerLevel level, int y, Block block, int holes) {
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) {
                // holes > 0 guards against % by zero. % on a negative x still gives 0 for
                // multiples, so holes = 5 leaves 17 x 17 = 289 air columns among the 81 x 81 =
                // 6561.
                boolean hole = holes > 0 && x % holes == 0 && z % holes == 0;
                // The layer at y is overwritten, so a later call on the same y replaces the
                // earlier block.
                level.setBlockAndUpdate(new BlockPos(x, y, z), (hole ? Blocks.AIR : block).defaultBlockState());
            }
        }
    }

    private BlockPos find(ServerLevel level, int playerY) {
        ServerPlayer player = new ServerPlayer(level, "Steve");
        // Centres the player in column 0 0.
        player.setPos(0.5, playerY, 0.5);
        return WTLocator.findTraderSpawnPosition(level, player, random);
    }

    @Test
    void overworldNeedsDryGroundAndOnlySomeSafeColumns() {
        ServerLevel overworld = server.overworld();
        // Grass at 63 with a hole every 5 blocks; the trader must stand on it at 64.
        floor(overworld, 63, Blocks.GRASS_BLOCK, 5);
        BlockPos pos = find(overworld, 64);
        assertNotNull(pos);
        assertEquals(64, pos.getY());

        // Water at 64 on top of the grass leaves no dry spot, so no position is found.
        floor(overworld, 64, Blocks.WATER, 0);
        assertNull(find(overworld, 64));
    }

    @Test
    void endNeedsEverySurroundingColumnSafe() {
        ServerLevel end = server.getLevel(Level.END);
        floor(end, 63, Blocks.END_STONE, 5);
        // The same holed floor the overworld accepted is refused here.
        assertNull(find(end, 64));

        floor(end, 63, Blocks.END_STONE, 0);
        // With no holes, the End accepts the floor and the trader stands at 64.
        assertEquals(64, find(end, 64).getY());
    }

    @Test
    void netherRefusesTheRoofAndOpenDropsButTakesSolidGround() {
        ServerLevel nether = server.getLevel(Level.NETHER);
        floor(nether, 31, Blocks.BEDROCK, 0);
        floor(nether, 30, Blocks.BEDROCK, 0);
        // Bedrock at 30 and 31, the roof case, gives nothing for a player at 32.
        assertNull(find(nether, 32));

        floor(nether, 31, Blocks.NETHERRACK, 0);
        // With netherrack at 31 over bedrock at 30, a player 40 blocks above the standing height
        // finds nothing.
        assertNull(find(nether, 32 + 40));
        // A player at 40, 8 blocks above, gets the spot on the netherrack at 32.
        BlockPos pos = find(nether, 40);
        assertEquals(32, pos.getY());

        // Emptying the layer under the netherrack makes the same floor refused.
        floor(nether, 30, Blocks.AIR, 0);
        assertNull(find(nether, 32));
    }

    @Test
    void llamasStandWithinFourBlocksOnGround() {
        BlockPos trader = new BlockPos(20, 64, 0);
        for (int i = 0; i < 20; i++) {
            // This test places no blocks, so the ground is whatever the new server's overworld
            // holds. Each of the 20 draws must be at y 64.
            BlockPos llama = WTLocator.findLlamaSpawnPosition(server.overworld(), trader, random);
            assertEquals(64, llama.getY());
            // The expression is 0 only when max(|dx|, |dz|) <= 4 from the trader; a llama at x 25
            // would give 5 - 4 = 1.
            assertEquals(0, Math.max(0, Math.max(Math.abs(llama.getX() - 20), Math.abs(llama.getZ())) - 4));
        }
        // In the End, with nothing placed, no llama spot is found.
        assertNull(WTLocator.findLlamaSpawnPosition(server.getLevel(Level.END), trader, random));
    }
}
