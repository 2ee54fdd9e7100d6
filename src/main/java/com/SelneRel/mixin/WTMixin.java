package com.SelneRel.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTraderSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * SelneRel controls Wandering Trader spawning itself.
 *
 * This mixin disables vanilla's WanderingTraderSpawner by cancelling its tick.
 */
@Mixin(WanderingTraderSpawner.class)
public abstract class WTMixin {

    /**
     * Cancelling at HEAD skips the whole vanilla tick body, so vanilla never spawns a trader; any
     * trader spawning comes from SelneRel itself.
     */
    @Inject(
        method = "tick",
        at = @At("HEAD"),
        cancellable = true
    )
    private void selnerel$disableVanillaTraderSpawning(ServerLevel level, boolean spawnAnimals, CallbackInfo ci) {
        ci.cancel();
    }
}
