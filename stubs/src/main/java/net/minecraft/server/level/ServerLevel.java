// Stand-in for Minecraft's ServerLevel: the blocks set in it (all else is air), its world border,
// its entities, and a tick of the entities and vanilla's trader spawner.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTraderSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLevel extends Level {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerLevel");

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final RandomSource random = RandomSource.create();
    private final WanderingTraderSpawner wanderingTraderSpawner = new WanderingTraderSpawner();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height) {
        this.server = server;
        this.dimension = dimension;
        this.minY = minY;
        this.height = height;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public int getMinY() {
        return minY;
    }

    public int getHeight() {
        return height;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Always true and without a build height check; the game returns false for a position
        // outside the build height.
        blocks.put(pos, state);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** The position above the column's top motion-blocking, non-leaves block, or the bottom of the world. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The type is ignored, so every call answers as MOTION_BLOCKING_NO_LEAVES would; the game
        // reads the given heightmap.
        for (int y = minY + height - 1; y >= minY; y--) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).blocksMotionNoLeaves()) {
                return new BlockPos(pos.getX(), y + 1, pos.getZ());
            }
        }
        return new BlockPos(pos.getX(), minY, pos.getZ());
    }

    /** Logs the entity as a player would see it arrive. */
    public boolean addFreshEntity(Entity entity) {
        // A duplicate UUID overwrites the earlier entity and still returns true; the game refuses
        // it and returns false.
        entities.put(entity.getUUID(), entity);
        LOGGER.info("Added {}", entity);
        return true;
    }

    public Entity getEntity(UUID id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> loaded = new ArrayList<>(entities.values());
        loaded.removeIf(Entity::isRemoved);
        return loaded;
    }

    public void tick() {
        getAllEntities().forEach(Entity::tick);
        entities.values().removeIf(Entity::isRemoved);
        // Every level ticks a trader spawner here, the Nether and End too; the game gives it to
        // the overworld alone.
        wanderingTraderSpawner.tick(this, true);
    }
}
