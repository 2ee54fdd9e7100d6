/*
 * Pairs a trader's id and display name with its configured trades. WTManager calls createOffers on
 * a picked definition, then reads id and name from it.
 */
package com.SelneRel.trade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.trading.MerchantOffer;

public final class WTTraderDefinition {

    public String id = "trader";
    public String name = "Wandering Trader";
    public List<WTTradeConfig> trades = new ArrayList<>();

    public WTTraderDefinition() {
    }

    public WTTraderDefinition(String id, String name, List<WTTradeConfig> trades) {
        this.id = id;
        this.name = name;
        this.trades = trades == null
                ? new ArrayList<>()
                : trades;
    }

    /**
     * Builds a new offer on every call, skipping null entries; a null trades list gives an empty
     * result.
     */
    public List<MerchantOffer> createOffers() {
        List<MerchantOffer> offers = new ArrayList<>();

        if (trades == null) {
            return offers;
        }

        for (WTTradeConfig trade : trades) {
            if (trade != null) {
                offers.add(trade.toOffer());
            }
        }

        return offers;
    }
}
