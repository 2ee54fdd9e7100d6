// Stand-in for vanilla's WanderingTraderSpawner, whose spawning is not rebuilt: the level calls its
// tick, which WTMixin cancels at its head in the game.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.server.level.ServerLevel;

public class WanderingTraderSpawner {
    public void tick(ServerLevel level, boolean spawnAnimals) {
    }
}
