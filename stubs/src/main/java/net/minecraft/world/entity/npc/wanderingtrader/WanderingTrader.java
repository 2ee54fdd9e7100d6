// Stand-in for Minecraft's WanderingTrader: its offers, and a despawn delay counted down each tick
// that discards it on reaching 0 (a delay of 0 never despawns, as in the game).
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class WanderingTrader extends Mob {
    private final MerchantOffers offers = new MerchantOffers();
    private int despawnDelay;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public void setDespawnDelay(int despawnDelay) {
        this.despawnDelay = despawnDelay;
    }

    @Override
    public void tick() {
        if (despawnDelay > 0 && --despawnDelay == 0) {
            discard();
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", despawn delay " + despawnDelay + " ticks, offers " + offers;
    }
}
