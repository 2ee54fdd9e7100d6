// Stand-in for Minecraft's EntityType: a type's name.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.equine.TraderLlama;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;

/**
 * Holds only a name; Minecraft's EntityType also creates entities from a factory.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = new EntityType<>("player");
    public static final EntityType<WanderingTrader> WANDERING_TRADER = new EntityType<>("wandering_trader");
    public static final EntityType<TraderLlama> TRADER_LLAMA = new EntityType<>("trader_llama");

    private final String name;

    private EntityType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
