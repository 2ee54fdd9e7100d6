/*
 * Boots the mod. On initialization it loads four config sources, clears the enchantment cache and
 * pushes the loaded restock and spawn settings into their managers. It then registers the /wtr
 * command tree and a callback that runs at the start of every server tick. That callback drives
 * the trader registry, the restock countdown and the spawn timer in a fixed order.
 */
package com.SelneRel;

import com.SelneRel.command.WTCommand;
import com.SelneRel.config.WTGenericTradesConfig;
import com.SelneRel.config.WTLegendaryTraderConfig;
import com.SelneRel.config.WTRConfig;
import com.SelneRel.config.WTTraderConfig;
import com.SelneRel.registry.WTRegistry;
import com.SelneRel.restock.RestockManager;
import com.SelneRel.spawn.WTSpawn;
import com.SelneRel.trade.WTManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelneRel implements ModInitializer {
    public static final String MOD_ID = "selnerel";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[SelneRel] Initializing");

        WTRConfig.load();
        WTTraderConfig.load();
        WTGenericTradesConfig.load();
        WTLegendaryTraderConfig.load();
        WTManager.resetEnchantmentCache();
        // configure reads the fields that WTRConfig.load fills in above, so moving this call
        // before the loads would pass whatever those fields held beforehand.
        RestockManager.configure(WTRConfig.restockIntervalSeconds, WTRConfig.resetTimerAfterManualRestock);
        WTSpawn.applyConfig();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> WTCommand.register(dispatcher));
        ServerTickEvents.START_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        // Runs once per server tick, at tick start, and calls the three managers in this order
        // every time.
        WTRegistry.tick(server);
        RestockManager.tick(server);
        WTSpawn.tick(server);
    }
}
