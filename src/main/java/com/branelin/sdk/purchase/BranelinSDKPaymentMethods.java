package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * How an order is paid: the channel type, the store's own item id (may be blank), the payload
 * handed to the channel, and the price to charge.
 */
public class BranelinSDKPaymentMethods implements IPublic {
    private final String type;
    private final String storeItemId;
    private final String payload;
    private final double price;
    private final String currency;

    public BranelinSDKPaymentMethods(String type, String storeItemId, String payload,
                                     double price, String currency) {
        this.type = type;
        this.storeItemId = storeItemId;
        this.payload = payload;
        this.price = price;
        this.currency = currency;
    }

    public String getType() {
        return type;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public String getPayload() {
        return payload;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
