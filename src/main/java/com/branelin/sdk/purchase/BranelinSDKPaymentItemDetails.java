/*
 * An immutable catalog entry, set once through the constructor; PaymentManager sends only its item
 * id with an order.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * One catalog item. Type "1" is a consumable; any other type is a subscription.
 */
public class BranelinSDKPaymentItemDetails implements IPublic {
    private final String itemID;
    private final String type;
    private final String displayName;
    /**
     * The listed price, kept apart from the price a payment method charges.
     */
    private final double price;
    private final String currency;

    public BranelinSDKPaymentItemDetails(String itemID, String type, String displayName,
                                         double price, String currency) {
        this.itemID = itemID;
        this.type = type;
        this.displayName = displayName;
        this.price = price;
        this.currency = currency;
    }

    public String getItemID() {
        return itemID;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
