/*
 * Picks spawn positions for Wandering Traders around players and for their llamas around a trader
 * position. A trader position is sampled on a ring 16 to 32 blocks from a player. Outside the
 * Nether its Y comes from the surface heightmap; in the Nether a vertical scan near the player's Y
 * supplies it. Every candidate then passes through `isValidSpawnPosition`, which layers a
 * per-block standing check, Nether roof, floor and height limits, an End check that all 49 nearby
 * columns have ground, and a count of safe columns in a 7x7 square. Llamas are placed within 4
 * blocks of the trader, with only the per-block check outside the Nether. World height limits are
 * read reflectively from whichever accessor the level exposes, with fixed fallbacks.
 */
package com.SelneRel.spawn;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Finds valid spawn positions for Wandering Traders and their llamas. The trader search:
 * - picks positions at a random distance around the player
 * - rejects Nether roof/underside positions and spots far above the player
 * - requires mostly safe empty standing space around the spawn point
 */
public final class WTLocator {

    /**
     * After 96 failed samples, the trader search gives up and returns null.
     */
    private static final int SPAWN_ATTEMPTS = 96;
    /**
     * The radius is drawn uniformly from 16 to 32 inclusive, using `nextInt(17)`.
     */
    private static final int MIN_SPAWN_RADIUS = 16;
    private static final int MAX_SPAWN_RADIUS = 32;

    private static final int LLAMA_SPAWN_ATTEMPTS = 8;
    /**
     * Each llama offset on X and on Z is drawn from -4 to 4.
     */
    private static final int LLAMA_SPAWN_RADIUS = 4;

    // 7x7 safe space around the spawn point.
    private static final int SAFE_RADIUS = 3;

    // Vertical tolerance when looking for safe ground in neighbouring columns.
    private static final int MAX_SAFE_DROP = 2;
    /**
     * For a center Y of 64, a neighbouring column counts if a standing spot fits with feet at Y 62
     * through 65.
     */
    private static final int MAX_SAFE_STEP_UP = 1;

    // Nether spawn vertical window.
    private static final int NETHER_SCAN_UP = 16;
    /**
     * For a player at Y 70, the Nether scan covers Y 38 through 86, clamped to the build limits.
     */
    private static final int NETHER_SCAN_DOWN = 32;
    private static final int MAX_NETHER_SPAWN_ABOVE_PLAYER = 25;

    /**
     * These are used only when no reflective height accessor answers.
     */
    private static final int FALLBACK_MIN_BUILD_HEIGHT = -64;
    private static final int FALLBACK_MAX_BUILD_HEIGHT = 320;

    private WTLocator() {
    }

    /**
     * Dead players, spectators and null entries are skipped, so the list may be empty.
     */
    public static List<ServerPlayer> getValidPlayers(MinecraftServer server) {
        List<ServerPlayer> result = new ArrayList<>();

        if (server == null) {
            return result;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == null) {
                continue;
            }

            if (player.isSpectator()) {
                continue;
            }

            if (!player.isAlive()) {
                continue;
            }

            result.add(player);
        }

        return result;
    }

    public static BlockPos findTraderSpawnPosition(ServerLevel level, ServerPlayer player, RandomSource random) {
        if (level == null || player == null || random == null) {
            return null;
        }

        BlockPos playerPos = player.blockPosition();

        for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
            // For example, a draw of 4 gives radius 20; at angle 0 that becomes offsets (20, 0).
            int radius = MIN_SPAWN_RADIUS + random.nextInt(MAX_SPAWN_RADIUS - MIN_SPAWN_RADIUS + 1);
            double angle = random.nextDouble() * Math.PI * 2.0D;

            // Rounding each axis means the real distance can differ slightly from the drawn
            // radius.
            int xOffset = (int) Math.round(Math.cos(angle) * radius);
            int zOffset = (int) Math.round(Math.sin(angle) * radius);

            BlockPos roughPos = playerPos.offset(xOffset, 0, zOffset);
            BlockPos spawnPos;

            if (isNether(level)) {
                spawnPos = findNetherSpawnPosition(level, roughPos, playerPos);
            } else {
                // The heightmap gives the first position above the top motion-blocking block,
                // ignoring leaves, so the trader stands on the surface rather than under it.
                spawnPos = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        roughPos
                );
            }

            // A null from the Nether search fails the basic check, so that attempt simply fails.
            if (isValidSpawnPosition(level, spawnPos, playerPos)) {
                return spawnPos;
            }
        }

        return null;
    }

    public static BlockPos findLlamaSpawnPosition(ServerLevel level, BlockPos basePos, RandomSource random) {
        if (level == null || basePos == null || random == null) {
            return null;
        }

        for (int attempt = 0; attempt < LLAMA_SPAWN_ATTEMPTS; attempt++) {
            BlockPos candidate = basePos.offset(
                    random.nextInt((LLAMA_SPAWN_RADIUS * 2) + 1) - LLAMA_SPAWN_RADIUS,
                    0,
                    random.nextInt((LLAMA_SPAWN_RADIUS * 2) + 1) - LLAMA_SPAWN_RADIUS
            );

            if (isNether(level)) {
                // Base Y is both the scan center and the height reference. In the Nether, this
                // scan already runs the full trader validation, including the safe-area count, on
                // each candidate.
                candidate = findNetherSpawnPositionNearY(
                        level,
                        candidate,
                        basePos.getY(),
                        basePos.getY()
                );
            } else {
                candidate = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        candidate
                );
            }

            // Outside the Nether only the per-block standing check applies, so a llama may land
            // where a trader would be rejected.
            if (isBasicSpawnPositionValid(level, candidate)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Checks run from the cheapest to the costliest, and the first failure decides the result.
     */
    private static boolean isValidSpawnPosition(
            ServerLevel level,
            BlockPos pos,
            BlockPos playerPos
    ) {
        if (!isBasicSpawnPositionValid(level, pos)) {
            return false;
        }

        if (isNether(level) && isBadNetherSpawn(level, pos, playerPos)) {
            return false;
        }

        // In the End, every one of the 49 columns must pass. This means the later `hasSafeArea`
        // threshold of 35 is always met there.
        if (isEnd(level) && !hasEndVoidSafety(level, pos)) {
            return false;
        }

        return hasSafeArea(level, pos);
    }

    private static BlockPos findNetherSpawnPosition(
            ServerLevel level,
            BlockPos roughPos,
            BlockPos playerPos
    ) {
        if (level == null || roughPos == null || playerPos == null) {
            return null;
        }

        return findNetherSpawnPositionNearY(
                level,
                roughPos,
                playerPos.getY(),
                playerPos.getY()
        );
    }

    /**
     * Only the Y of the reference position built below matters; the validation uses it for the
     * limit on height above the player.
     */
    private static BlockPos findNetherSpawnPositionNearY(
            ServerLevel level,
            BlockPos roughPos,
            int centerY,
            int playerY
    ) {
        if (level == null || roughPos == null) {
            return null;
        }

        int minY = getMinBuildHeight(level);
        int maxY = getMaxBuildHeight(level);

        // For example, with centerY 70, min 0 and max 256, the scan covers lowestY 38 to highestY
        // 86.
        int lowestY = Math.max(minY + 1, centerY - NETHER_SCAN_DOWN);
        int highestY = Math.min(maxY - 2, centerY + NETHER_SCAN_UP);

        // Offsets alternate below and above the center, so the nearest valid Y wins, and at equal
        // distance the lower one is picked. Up candidates stop at offset 16 because of highestY.
        for (int offset = 0; offset <= Math.max(NETHER_SCAN_DOWN, NETHER_SCAN_UP); offset++) {
            int downY = centerY - offset;
            int upY = centerY + offset;

            if (downY >= lowestY) {
                BlockPos downCandidate = new BlockPos(roughPos.getX(), downY, roughPos.getZ());

                if (isValidSpawnPosition(level, downCandidate, new BlockPos(roughPos.getX(), playerY, roughPos.getZ()))) {
                    return downCandidate;
                }
            }

            // Offset 0 was already tested as the down candidate, so it is skipped here.
            if (offset > 0 && upY <= highestY) {
                BlockPos upCandidate = new BlockPos(roughPos.getX(), upY, roughPos.getZ());

                if (isValidSpawnPosition(level, upCandidate, new BlockPos(roughPos.getX(), playerY, roughPos.getZ()))) {
                    return upCandidate;
                }
            }
        }

        return null;
    }

    /**
     * Here `pos` is the feet block: the ground is `pos.below()` and the head is `pos.above()`.
     */
    private static boolean isBasicSpawnPositionValid(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        if (!level.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }

        int minY = getMinBuildHeight(level);
        int maxY = getMaxBuildHeight(level);

        // The feet must sit above the minimum, so the ground block is still inside the world.
        if (pos.getY() <= minY) {
            return false;
        }

        // The head block must stay below the maximum build height.
        if (pos.getY() + 1 >= maxY) {
            return false;
        }

        BlockPos groundPos = pos.below();

        if (!level.getWorldBorder().isWithinBounds(groundPos)) {
            return false;
        }

        // The mob stands on the block below pos and occupies pos and pos.above().
        if (!level.getBlockState(groundPos).isFaceSturdy(level, groundPos, Direction.UP)) {
            return false;
        }

        // Waterlogged ground is rejected even when its top face is sturdy.
        if (!level.getFluidState(groundPos).isEmpty()) {
            return false;
        }

        if (!level.getFluidState(pos).isEmpty()) {
            return false;
        }

        if (!level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }

        if (!level.isEmptyBlock(pos)) {
            return false;
        }

        return level.isEmptyBlock(pos.above());
    }

    /**
     * Requires most of a small nearby square to have valid ground and clear standing space.
     *
     * This rejects:
     * - small pits
     * - cliff edges
     * - lava/water edges
     * - ceilings and low enclosed spots
     */
    private static boolean hasSafeArea(ServerLevel level, BlockPos center) {
        if (level == null || center == null) {
            return false;
        }

        int safeColumns = 0;
        // The count is taken over a 7x7 square, 49 columns in all, including the center column.
        int requiredSafeColumns = getRequiredSafeColumns(level);

        for (int x = -SAFE_RADIUS; x <= SAFE_RADIUS; x++) {
            for (int z = -SAFE_RADIUS; z <= SAFE_RADIUS; z++) {
                BlockPos column = center.offset(x, 0, z);

                if (hasNearbySafeGround(level, column, center.getY())) {
                    safeColumns++;
                }
            }
        }

        // For example, an Overworld center needs at least 20 of its 49 columns to be standable.
        return safeColumns >= requiredSafeColumns;
    }

    /**
     * The Nether accepts 10 columns, the End 35 and every other dimension 20.
     */
    private static int getRequiredSafeColumns(ServerLevel level) {
        if (isNether(level)) {
            return 10;
        }

        if (isEnd(level)) {
            return 35;
        }

        return 20;
    }

    private static boolean hasNearbySafeGround(ServerLevel level, BlockPos column, int centerY) {
        int minY = getMinBuildHeight(level);
        int maxY = getMaxBuildHeight(level);

        int lowestY = Math.max(minY + 1, centerY - MAX_SAFE_DROP);
        int highestY = Math.min(maxY - 2, centerY + MAX_SAFE_STEP_UP);

        // The scan runs from the top down, so a column passes at its highest standing spot in the
        // window.
        for (int y = highestY; y >= lowestY; y--) {
            BlockPos feetPos = new BlockPos(column.getX(), y, column.getZ());
            BlockPos headPos = feetPos.above();
            BlockPos groundPos = feetPos.below();

            if (!level.getWorldBorder().isWithinBounds(feetPos)) {
                continue;
            }

            if (!level.getWorldBorder().isWithinBounds(groundPos)) {
                continue;
            }

            if (!level.getBlockState(groundPos).isFaceSturdy(level, groundPos, Direction.UP)) {
                continue;
            }

            if (!level.getFluidState(groundPos).isEmpty()) {
                continue;
            }

            if (!level.getFluidState(feetPos).isEmpty()) {
                continue;
            }

            if (!level.getFluidState(headPos).isEmpty()) {
                continue;
            }

            if (!level.isEmptyBlock(feetPos)) {
                continue;
            }

            if (!level.isEmptyBlock(headPos)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Any single column without ground within 2 below or 1 above the center Y fails the whole
     * position.
     */
    private static boolean hasEndVoidSafety(ServerLevel level, BlockPos center) {
        if (level == null || center == null) {
            return false;
        }

        for (int x = -SAFE_RADIUS; x <= SAFE_RADIUS; x++) {
            for (int z = -SAFE_RADIUS; z <= SAFE_RADIUS; z++) {
                BlockPos column = center.offset(x, 0, z);

                if (!hasNearbySafeGround(level, column, center.getY())) {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean isBadNetherSpawn(
            ServerLevel level,
            BlockPos pos,
            BlockPos playerPos
    ) {
        if (level == null || pos == null) {
            return true;
        }

        // Reject positions far above the player's position.
        if (playerPos != null && pos.getY() > playerPos.getY() + MAX_NETHER_SPAWN_ABOVE_PLAYER) {
            return true;
        }

        if (isLikelyNetherRoof(level, pos)) {
            return true;
        }

        if (isLikelyBelowNetherFloor(level, pos)) {
            return true;
        }

        return false;
    }

    /**
     * A spot counts as roof when it stands on bedrock and the nine blocks from `pos` up to `pos`+8
     * are all empty.
     */
    private static boolean isLikelyNetherRoof(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        BlockPos groundPos = pos.below();

        if (!level.getBlockState(groundPos).is(Blocks.BEDROCK)) {
            return false;
        }

        for (int y = pos.getY(); y <= pos.getY() + 8; y++) {
            BlockPos checkPos = new BlockPos(pos.getX(), y, pos.getZ());

            if (!level.isEmptyBlock(checkPos)) {
                return false;
            }
        }

        return true;
    }

    private static boolean isLikelyBelowNetherFloor(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        int minY = getMinBuildHeight(level);

        // Any spot within 5 blocks of the world minimum is rejected outright.
        if (pos.getY() <= minY + 5) {
            return true;
        }

        int clearBelow = 0;

        // The scan starts at Y-2 because Y-1 is the ground block. At Y 40 with min 0, it checks Y
        // 38 down to 29, ten blocks. Any solid block there means a real floor.
        for (int y = pos.getY() - 2; y > Math.max(minY, pos.getY() - 12); y--) {
            BlockPos checkPos = new BlockPos(pos.getX(), y, pos.getZ());

            if (!level.isEmptyBlock(checkPos)) {
                return false;
            }

            clearBelow++;
        }

        // At least 8 empty blocks are required, so at Y 8 with min 0 only six blocks are checked
        // and the result is false.
        return clearBelow >= 8;
    }

    private static boolean isNether(ServerLevel level) {
        if (level == null) {
            return false;
        }

        // The result depends on a substring test of the dimension key's string form.
        String dimension = level.dimension().toString();

        return dimension.contains("the_nether") || dimension.contains("nether");
    }

    private static boolean isEnd(ServerLevel level) {
        if (level == null) {
            return false;
        }

        String dimension = level.dimension().toString();

        return dimension.contains("the_end") || dimension.contains("end");
    }

    private static int getMinBuildHeight(ServerLevel level) {
        Integer value;

        value = tryInvokeInt(level, "getMinBuildHeight");
        if (value != null) {
            return value;
        }

        value = tryInvokeInt(level, "getMinY");
        if (value != null) {
            return value;
        }

        value = tryInvokeInt(level, "getMinSection");
        if (value != null) {
            // A section index is converted to block Y; for example, section -4 gives -64.
            return value * 16;
        }

        return FALLBACK_MIN_BUILD_HEIGHT;
    }

    private static int getMaxBuildHeight(ServerLevel level) {
        Integer value;

        value = tryInvokeInt(level, "getMaxBuildHeight");
        if (value != null) {
            return value;
        }

        value = tryInvokeInt(level, "getMaxY");
        if (value != null) {
            return value;
        }

        // The minimum Y plus the total height gives the top; for example, -64 plus 384 is 320.
        Integer minY = tryInvokeInt(level, "getMinY");
        Integer height = tryInvokeInt(level, "getHeight");

        if (minY != null && height != null) {
            return minY + height;
        }

        value = tryInvokeInt(level, "getLogicalHeight");
        if (value != null) {
            return value;
        }

        value = tryInvokeInt(level, "getSectionsCount");
        if (value != null) {
            // The section count is converted to blocks and added to the minimum build height.
            return getMinBuildHeight(level) + value * 16;
        }

        return FALLBACK_MAX_BUILD_HEIGHT;
    }

    private static Integer tryInvokeInt(Object target, String methodName) {
        if (target == null || methodName == null) {
            return null;
        }

        try {
            // Only public no-argument methods are found. Any exception, or a result that is not a
            // number, yields null.
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);

            Object result = method.invoke(target);

            if (result instanceof Integer value) {
                return value;
            }

            if (result instanceof Number number) {
                return number.intValue();
            }
        } catch (Throwable ignored) {
        }

        return null;
    }
}
