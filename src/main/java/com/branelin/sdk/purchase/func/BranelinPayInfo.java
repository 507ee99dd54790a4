package com.branelin.sdk.purchase.func;

/**
 * What a channel needs to pay one order: the store's item id, the SDK order, the server's payload,
 * the price and currency to charge, and the buyer's region.
 */
public class BranelinPayInfo {
    private final String itemId;
    private final String sdkOrderID;
    private final String payload;
    private final String price;
    private final String currency;
    private final String region;

    public BranelinPayInfo(String itemId, String sdkOrderID, String payload, String price,
                           String currency, String region) {
        this.itemId = itemId;
        this.sdkOrderID = sdkOrderID;
        this.payload = payload;
        this.price = price;
        this.currency = currency;
        this.region = region;
    }

    public String getItemId() {
        return itemId;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }
}
