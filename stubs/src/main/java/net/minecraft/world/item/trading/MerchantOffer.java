// Stand-in for Minecraft's MerchantOffer: cost, result and uses; experience and price changes are
// not rebuilt.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost cost;
    private final ItemStack result;
    private final int maxUses;
    private int uses;

    public MerchantOffer(ItemCost cost, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.cost = cost;
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getCostA() {
        // The count is the plain cost, not capped at the item's max stack size as the game's cost
        // is.
        return new ItemStack(cost.item(), cost.count());
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public void increaseUses() {
        uses++;
    }

    public void resetUses() {
        uses = 0;
    }

    @Override
    public String toString() {
        return getCostA() + " -> " + result + " (max " + maxUses + " uses)";
    }
}
