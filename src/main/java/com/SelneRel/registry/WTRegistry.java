/*
 * Tracks the UUIDs of live Wandering Traders in one static set that every method reads and prunes.
 * `tick` is meant to be called once per server tick: its first call with a server rebuilds the set
 * from every level's loaded entities, then it prunes stale IDs every 200 ticks and rescans every
 * 12000 ticks. `register` adds traders as they appear. `count` and `forEach` prune first, so
 * callers only see IDs that still resolve to a living trader in some level. A null server clears
 * the set and resets all counters, so the next tick with a server starts with a fresh rebuild.
 */
package com.SelneRel.registry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;

/**
 * Stores UUIDs of living Wandering Traders found in the server's levels.
 */
public final class WTRegistry {

    /**
     * Shared by every method; duplicate registrations collapse because it is a set.
     */
    private static final Set<UUID> TRADERS = new HashSet<>();

    private static final int CLEANUP_INTERVAL_TICKS = 200;
    /**
     * 20 ticks per second times 600 seconds, so a full rescan runs every 12000 ticks.
     */
    private static final int RECOVERY_SCAN_INTERVAL_TICKS = 20 * 600;

    private static boolean rebuiltFromWorlds = false;
    private static int recoveryScanTicks = 0;
    private static int cleanupTicks = 0;

    private WTRegistry() {
    }

    public static void tick(MinecraftServer server) {
        if (server == null) {
            TRADERS.clear();
            rebuiltFromWorlds = false;
            recoveryScanTicks = 0;
            cleanupTicks = 0;
            return;
        }

        // The first tick with a server only rebuilds and returns, so the interval counters start
        // counting from the next tick.
        if (!rebuiltFromWorlds) {
            rebuildFromWorlds(server);
            rebuiltFromWorlds = true;
            return;
        }

        cleanupTicks++;

        if (cleanupTicks >= CLEANUP_INTERVAL_TICKS) {
            cleanupTicks = 0;
            cleanup(server);
        }

        recoveryScanTicks++;

        if (recoveryScanTicks >= RECOVERY_SCAN_INTERVAL_TICKS) {
            recoveryScanTicks = 0;
            rebuildFromWorlds(server);
        }
    }

    public static void register(WanderingTrader trader) {
        // Dead or null traders are never stored, so the set only grows with entities that were
        // alive when seen.
        if (trader == null || !trader.isAlive()) {
            return;
        }

        TRADERS.add(trader.getUUID());
    }

    public static int count(MinecraftServer server) {
        // Stale IDs are dropped first, so the size counts only traders that can still be found
        // alive.
        cleanup(server);
        return TRADERS.size();
    }

    public static void cleanup(MinecraftServer server) {
        if (server == null) {
            TRADERS.clear();
            rebuiltFromWorlds = false;
            recoveryScanTicks = 0;
            cleanupTicks = 0;
            return;
        }

        // Removing through the iterator lets entries go during iteration without a
        // ConcurrentModificationException.
        Iterator<UUID> iterator = TRADERS.iterator();

        while (iterator.hasNext()) {
            UUID id = iterator.next();
            WanderingTrader trader = findTrader(server, id);

            // An ID is dropped when no level returns a trader for it or when that trader is dead.
            if (trader == null || !trader.isAlive()) {
                iterator.remove();
            }
        }
    }

    public static void rebuildFromWorlds(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // The set is emptied before the scan, so an empty entity listing leaves it empty.
        TRADERS.clear();

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : getLoadedEntities(level)) {
                if (entity instanceof WanderingTrader trader && trader.isAlive()) {
                    register(trader);
                }
            }
        }

        // Each added trader is looked up again by UUID, so only traders that `findTrader` can
        // reach survive.
        cleanup(server);
    }

    public static void forEach(MinecraftServer server, Consumer<WanderingTrader> consumer) {
        if (server == null || consumer == null) {
            return;
        }

        cleanup(server);

        // The loop runs over a copy, so the consumer may register traders or trigger a cleanup
        // without breaking it.
        for (UUID id : new HashSet<>(TRADERS)) {
            WanderingTrader trader = findTrader(server, id);

            if (trader != null && trader.isAlive()) {
                consumer.accept(trader);
            }
        }
    }

    private static WanderingTrader findTrader(MinecraftServer server, UUID id) {
        if (server == null || id == null) {
            return null;
        }

        for (ServerLevel level : server.getAllLevels()) {
            // A non-trader entity with this UUID does not stop the search; later levels are still
            // checked.
            Entity entity = level.getEntity(id);

            if (entity instanceof WanderingTrader trader) {
                return trader;
            }
        }

        return null;
    }

    private static Iterable<Entity> getLoadedEntities(ServerLevel level) {
        if (level == null) {
            return List.of();
        }

        // Each public no-argument method is tried in turn. A thrown exception moves on to the next
        // name; if every name fails, the result is an empty list.
        for (String methodName : new String[]{
                "getAllEntities",
                "getEntities"
        }) {
            try {
                Method method = level.getClass().getMethod(methodName);
                method.setAccessible(true);

                Object result = method.invoke(level);
                Iterable<Entity> direct = toEntityIterable(result);

                // An empty iterable still counts as a result here, so an empty `getAllEntities`
                // result ends the search without trying `getEntities`.
                if (direct != null) {
                    return direct;
                }

                // If the first result is not iterable, a second reflective call is made on the
                // returned object.
                Iterable<Entity> nested = tryGetNestedEntityIterable(result);

                if (nested != null) {
                    return nested;
                }
            } catch (Throwable ignored) {
            }
        }

        return List.of();
    }

    private static Iterable<Entity> tryGetNestedEntityIterable(Object target) {
        if (target == null) {
            return null;
        }

        for (String methodName : new String[]{
                "getAll",
                "getAllEntities",
                "getAllLoadedEntities"
        }) {
            try {
                Method method = target.getClass().getMethod(methodName);
                method.setAccessible(true);

                Object result = method.invoke(target);
                Iterable<Entity> entities = toEntityIterable(result);

                if (entities != null) {
                    return entities;
                }
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * The iterable is copied into a new list, keeping only `Entity` instances. This gives callers
     * a snapshot and never returns null for an iterable input.
     */
    private static Iterable<Entity> toEntityIterable(Object value) {
        if (value instanceof Iterable<?> iterable) {
            List<Entity> entities = new ArrayList<>();

            for (Object entry : iterable) {
                if (entry instanceof Entity entity) {
                    entities.add(entity);
                }
            }

            return entities;
        }

        return null;
    }
}
